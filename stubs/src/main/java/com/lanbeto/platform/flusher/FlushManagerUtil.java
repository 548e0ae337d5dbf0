// Stand-in for the engine's flusher: takes managed objects out of the in-memory store (a cache's objects,
// or one object), asking the flush notifier installed for their class first.
package com.lanbeto.platform.flusher;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.TypeDescriptor;
import com.lanbeto.platform.cache.CacheManagerUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public final class FlushManagerUtil
{
    private static final Map<String, NotifierBase> s_notifiers = new ConcurrentHashMap<>();

    private FlushManagerUtil()
    {
    }

    public static NotifierBase setFlushNotifier(String className, NotifierBase notifier)
    {
        checkType(className);
        return s_notifiers.put(className, notifier);
    }

    public static NotifierBase clearFlushNotifier(String className)
    {
        checkType(className);
        return s_notifiers.remove(className);
    }

    public static void shutdownClearNotifier(String className, String reference)
    {
        NotifierBase n = s_notifiers.get(className);
        if (n != null && ManagedObject.objectToReference(n).equals(reference))
        {
            s_notifiers.remove(className);
        }
    }

    /** Flushes one object; true when it left memory. */
    public static boolean flushObject(Object object)
    {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
        {
            NotifierBase n = s_notifiers.get(c.getName());
            if (n != null && !n.flushable(object))
            {
                return false;
            }
        }
        ManagedObject.delete(object);
        Logger.getLogger("").fine("flushed " + ManagedObject.objectToReference(object));
        return true;
    }

    /** Flushes up to numObjects objects of the cache's types (0: all of them); returns how many left memory. */
    public static long flushCache(String cache, long numObjects)
    {
        long flushed = 0;
        for (String type : CacheManagerUtils.getTypes(cache))
        {
            for (Object o : ManagedObject.extent(TypeDescriptor.getDescriptor(type).getTypeClass()))
            {
                if (numObjects > 0 && flushed >= numObjects)
                {
                    return flushed;
                }
                if (flushObject(o))
                {
                    flushed++;
                }
            }
        }
        return flushed;
    }

    private static void checkType(String className)
    {
        try
        {
            TypeDescriptor.getDescriptor(className);
        }
        catch (RuntimeException ex)
        {
            throw new ResourceUnavailableException(ex.getMessage());
        }
    }
}
