// Stand-in for the engine's key query: finds managed objects of a class in the in-memory store by key
// field values, and creates one through its @KeyField constructor when asked to.
package com.lanbeto.platform;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class KeyQuery<T>
{
    private final Class<T> m_class;
    private final Key m_key;
    private final Map<String, Object> m_values = new LinkedHashMap<>();

    KeyQuery(Class<T> klass, String keyName)
    {
        m_class = klass;
        m_key = ManagedObject.findKey(klass, keyName);
        if (m_key == null)
        {
            throw new KeyUnknownKeyNameError("key " + keyName + " is not defined on " + klass.getName());
        }
    }

    public void defineQuery(KeyFieldValueList values)
    {
        m_values.clear();
        m_values.putAll(values.getValues());
        for (String name : m_values.keySet())
        {
            if (!java.util.Arrays.asList(m_key.fields()).contains(name))
            {
                throw new KeyUnknownKeyNameError("field " + name + " is not in key " + m_key.name());
            }
        }
    }

    public T getSingleResult(LockMode lockMode)
    {
        for (T obj : ManagedObject.extent(m_class))
        {
            if (matches(obj))
            {
                return obj;
            }
        }
        return null;
    }

    public Iterable<T> getResults(LockMode lockMode)
    {
        List<T> result = new ArrayList<>();
        for (T obj : ManagedObject.extent(m_class))
        {
            if (matches(obj))
            {
                result.add(obj);
            }
        }
        return result;
    }

    /** Number of stored objects the query finds. */
    public int cardinality()
    {
        int n = 0;
        for (T obj : getResults(LockMode.NOLOCK))
        {
            n++;
        }
        return n;
    }

    public synchronized T getOrCreateSingleResult(LockMode lockMode, KeyFieldValueList defaults)
    {
        T obj = getSingleResult(lockMode);
        if (obj != null)
        {
            return obj;
        }
        Map<String, Object> values = new LinkedHashMap<>(m_values);
        if (defaults != null)
        {
            for (Map.Entry<String, Object> e : defaults.getValues().entrySet())
            {
                values.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        obj = construct(values);
        ManagedObject.register(obj);
        return obj;
    }

    private boolean matches(Object obj)
    {
        for (Map.Entry<String, Object> e : m_values.entrySet())
        {
            if (!Objects.equals(ManagedObject.fieldValue(obj, e.getKey()), e.getValue()))
            {
                return false;
            }
        }
        return true;
    }

    // Calls the constructor whose parameters are all @KeyField, with the values named by them;
    // fields left over are set directly.
    private T construct(Map<String, Object> values)
    {
        for (Constructor<?> ctor : m_class.getDeclaredConstructors())
        {
            Annotation[][] annotations = ctor.getParameterAnnotations();
            Object[] args = new Object[annotations.length];
            List<String> used = new ArrayList<>();
            boolean fits = true;
            for (int i = 0; i < annotations.length && fits; i++)
            {
                String name = null;
                for (Annotation a : annotations[i])
                {
                    if (a instanceof KeyField)
                    {
                        name = ((KeyField) a).fieldName();
                    }
                }
                fits = name != null && values.containsKey(name);
                if (fits)
                {
                    args[i] = values.get(name);
                    used.add(name);
                }
            }
            if (!fits && annotations.length == m_key.fields().length && used.isEmpty())
            {
                // a constructor without @KeyField takes the key's fields in the key's order
                fits = true;
                for (int i = 0; i < annotations.length && fits; i++)
                {
                    String name = m_key.fields()[i];
                    fits = values.containsKey(name);
                    args[i] = values.get(name);
                }
                if (fits)
                {
                    used.addAll(java.util.Arrays.asList(m_key.fields()));
                }
            }
            if (!fits)
            {
                continue;
            }
            try
            {
                ctor.setAccessible(true);
                T obj = m_class.cast(ctor.newInstance(args));
                for (Map.Entry<String, Object> e : values.entrySet())
                {
                    if (!used.contains(e.getKey()))
                    {
                        ManagedObject.setFieldValue(obj, e.getKey(), e.getValue());
                    }
                }
                return obj;
            }
            catch (InvocationTargetException ex)
            {
                if (ex.getCause() instanceof RuntimeException)
                {
                    throw (RuntimeException) ex.getCause();
                }
                if (ex.getCause() instanceof Error)
                {
                    throw (Error) ex.getCause();
                }
                throw new IllegalStateException(ex.getCause());
            }
            catch (ReflectiveOperationException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
        throw new ManagedClassError("no @KeyField constructor of " + m_class.getName() + " takes " + values.keySet());
    }
}
