// Stand-in for the engine's managed object services: one in-memory store of the managed objects of this node.
// Objects enter it when the engine creates them (key queries) or, for classes loaded through the engine's
// loader (engine.EngineLoader), when their constructor ends; unique keys are checked on entry.
package com.lanbeto.platform;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ManagedObject
{
    /** Told about each object entering or leaving the store. */
    public interface Listener
    {
        void created(Object obj);
        void deleted(Object obj);
    }

    private static final List<Object> s_objects = new ArrayList<>();
    private static final Set<Object> s_members = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Object> s_deleted = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final List<Listener> s_listeners = new CopyOnWriteArrayList<>();

    static
    {
        // The node's objects, kept in a data file between runs of the engine's tools
        String data = System.getProperty("com.lanbeto.platform.engine.data");
        if (data != null && !data.isEmpty())
        {
            com.lanbeto.platform.engine.EngineData.load(java.nio.file.Paths.get(data));
        }
    }

    public static void addListener(Listener listener)
    {
        s_listeners.add(listener);
    }

    public static void removeListener(Listener listener)
    {
        s_listeners.remove(listener);
    }

    /** Puts a newly built managed object into the store; a duplicate unique key raises ObjectNotUniqueError. */
    public static void register(Object obj)
    {
        synchronized (s_objects)
        {
            if (s_members.contains(obj))
            {
                return;
            }
            for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
            {
                for (Key key : keys(c))
                {
                    if (!key.unique())
                    {
                        continue;
                    }
                    for (Object other : s_objects)
                    {
                        if (c.isInstance(other) && sameKey(key, obj, other))
                        {
                            throw new ObjectNotUniqueError("duplicate key " + key.name()
                                + " of " + c.getName() + " " + keyText(key, obj));
                        }
                    }
                }
            }
            s_objects.add(obj);
            s_members.add(obj);
        }
        for (Listener l : s_listeners)
        {
            l.created(obj);
        }
    }

    public static void delete(Object obj)
    {
        if (obj instanceof DeleteTrigger && !s_deleted.contains(obj))
        {
            ((DeleteTrigger) obj).uponDelete();
        }
        synchronized (s_objects)
        {
            s_objects.remove(obj);
            s_members.remove(obj);
            s_deleted.add(obj);
        }
        for (Listener l : s_listeners)
        {
            l.deleted(obj);
        }
    }

    public static boolean isEmpty(Object obj)
    {
        synchronized (s_objects)
        {
            return s_deleted.contains(obj);
        }
    }

    public static boolean isManaged(Object obj)
    {
        return obj != null && isManagedClass(obj.getClass());
    }

    public static boolean isManagedClass(Class<?> klass)
    {
        return klass != null && klass.isAnnotationPresent(Managed.class);
    }

    public static void checkManagedClass(Class<?> klass, String operation)
    {
        if (!isManagedClass(klass))
        {
            throw new ManagedClassError(operation + ": " + klass.getName() + " is not @Managed");
        }
    }

    public static boolean isPartitioned(Class<?> klass)
    {
        return s_partitioned.contains(klass);
    }

    private static final Set<Class<?>> s_partitioned = Collections.synchronizedSet(new java.util.HashSet<>());

    /** Called by the engine's partition manager when a class is given a partition mapper. */
    public static void setPartitioned(Class<?> klass, boolean partitioned)
    {
        if (partitioned)
        {
            s_partitioned.add(klass);
        }
        else
        {
            s_partitioned.remove(klass);
        }
    }

    public static String objectToReference(Object obj)
    {
        return obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }

    private static Object s_distributedQuery;

    public static void setDistributedQuery(Object distributedQuery)
    {
        s_distributedQuery = distributedQuery;
    }

    public static Object getDistributedQuery()
    {
        return s_distributedQuery;
    }

    public static <T> Iterable<T> extent(Class<T> klass)
    {
        List<T> result = new ArrayList<>();
        synchronized (s_objects)
        {
            for (Object o : s_objects)
            {
                if (klass.isInstance(o))
                {
                    result.add(klass.cast(o));
                }
            }
        }
        return result;
    }

    public static <T> Iterable<T> extent(Class<T> klass, QueryScope scope, LockMode lockMode)
    {
        return extent(klass);
    }

    /** Number of stored objects of the class (and its subclasses). */
    public static int cardinality(Class<?> klass)
    {
        int n = 0;
        for (Object o : extent(klass))
        {
            n++;
        }
        return n;
    }

    // The keys declared on exactly this class
    static List<Key> keys(Class<?> klass)
    {
        List<Key> keys = new ArrayList<>();
        Key key = klass.getAnnotation(Key.class);
        if (key != null)
        {
            keys.add(key);
        }
        KeyList keyList = klass.getAnnotation(KeyList.class);
        if (keyList != null)
        {
            Collections.addAll(keys, keyList.keys());
        }
        return keys;
    }

    static Key findKey(Class<?> klass, String keyName)
    {
        for (Class<?> c = klass; c != null; c = c.getSuperclass())
        {
            for (Key key : keys(c))
            {
                if (key.name().equals(keyName))
                {
                    return key;
                }
            }
        }
        return null;
    }

    private static boolean sameKey(Key key, Object a, Object b)
    {
        for (String f : key.fields())
        {
            if (!Objects.equals(fieldValue(a, f), fieldValue(b, f)))
            {
                return false;
            }
        }
        return true;
    }

    private static String keyText(Key key, Object obj)
    {
        StringBuilder sb = new StringBuilder("[");
        for (String f : key.fields())
        {
            sb.append(f).append('=').append(fieldValue(obj, f)).append(' ');
        }
        return sb.toString().trim() + "]";
    }

    static Field field(Class<?> klass, String name)
    {
        for (Class<?> c = klass; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException ex)
            {
                // look in the super class
            }
        }
        return null;
    }

    static Object fieldValue(Object obj, String name)
    {
        Field f = field(obj.getClass(), name);
        if (f == null)
        {
            throw new KeyUnknownKeyNameError("no field " + name + " in " + obj.getClass().getName());
        }
        try
        {
            return f.get(obj);
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    static void setFieldValue(Object obj, String name, Object value)
    {
        Field f = field(obj.getClass(), name);
        if (f == null)
        {
            throw new KeyUnknownKeyNameError("no field " + name + " in " + obj.getClass().getName());
        }
        try
        {
            f.set(obj, value);
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
