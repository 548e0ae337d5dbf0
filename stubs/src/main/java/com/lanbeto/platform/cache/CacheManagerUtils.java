// Stand-in for the engine's cache table: named caches of managed types, each with a size, an enabled flag
// and its types; instance counts and memory use come from the in-memory managed object store.
package com.lanbeto.platform.cache;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.TypeDescriptor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CacheManagerUtils
{
    private static final class Cache
    {
        long sizeBytes;
        boolean disabled;
        final Set<String> types = new LinkedHashSet<>();
    }

    private static final Map<String, Cache> s_caches = new LinkedHashMap<>();
    private static long s_flushIntervalSeconds = 1;
    private static long s_maxObjectsPerFlush = 0;

    private CacheManagerUtils()
    {
    }

    /** The memory the caches share. */
    public static long getMemorySize()
    {
        return Runtime.getRuntime().maxMemory();
    }

    public static synchronized long getOrCreateReferenceCache(String name)
    {
        if (!s_caches.containsKey(name))
        {
            Cache c = new Cache();
            c.sizeBytes = getMemorySize();
            s_caches.put(name, c);
        }
        return getMemorySize();
    }

    public static synchronized boolean deleteCache(String name)
    {
        return s_caches.remove(name) != null;
    }

    public static synchronized String[] getCacheNames()
    {
        return s_caches.keySet().toArray(new String[0]);
    }

    public static synchronized String[] getTypes(String name)
    {
        return cache(name).types.toArray(new String[0]);
    }

    public static synchronized void addType(String name, String typeName)
    {
        Cache c = cache(name);
        for (Cache other : s_caches.values())
        {
            other.types.remove(typeName);
        }
        c.types.add(typeName);
    }

    /** The cache that holds a type, or null. */
    public static synchronized String getCacheOfType(String typeName)
    {
        for (Map.Entry<String, Cache> e : s_caches.entrySet())
        {
            if (e.getValue().types.contains(typeName))
            {
                return e.getKey();
            }
        }
        return null;
    }

    public static synchronized void setSizeBytes(String name, long size)
    {
        cache(name).sizeBytes = size;
    }

    public static synchronized long getCacheSizeBytes(String name)
    {
        return cache(name).sizeBytes;
    }

    public static synchronized void enable(String name, boolean enable)
    {
        cache(name).disabled = !enable;
    }

    public static synchronized boolean isDisabled(String name)
    {
        return cache(name).disabled;
    }

    public static long getNumberInstances(String name)
    {
        long n = 0;
        for (String type : getTypes(name))
        {
            n += ManagedObject.cardinality(TypeDescriptor.getDescriptor(type).getTypeClass());
        }
        return n;
    }

    /** Estimated bytes of the cache's objects: a header and 8 bytes per instance field. */
    public static long getMemoryUsage(String name)
    {
        long bytes = 0;
        for (String type : getTypes(name))
        {
            Class<?> klass = TypeDescriptor.getDescriptor(type).getTypeClass();
            bytes += ManagedObject.cardinality(klass) * objectSize(klass);
        }
        return bytes;
    }

    public static synchronized void setFlushIntervalSeconds(long seconds)
    {
        s_flushIntervalSeconds = seconds;
    }

    public static synchronized long getFlushIntervalSeconds()
    {
        return s_flushIntervalSeconds;
    }

    public static synchronized void setMaxObjectsPerFlush(long numberObjects)
    {
        s_maxObjectsPerFlush = numberObjects;
    }

    public static synchronized long getMaxObjectsPerFlush()
    {
        return s_maxObjectsPerFlush;
    }

    private static long objectSize(Class<?> klass)
    {
        long size = 16;
        for (Class<?> c = klass; c != null; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (!Modifier.isStatic(f.getModifiers()))
                {
                    size += 8;
                }
            }
        }
        return size;
    }

    private static Cache cache(String name)
    {
        Cache c = s_caches.get(name);
        if (c == null)
        {
            throw new ResourceUnavailableException("cache " + name + " does not exist");
        }
        return c;
    }
}
