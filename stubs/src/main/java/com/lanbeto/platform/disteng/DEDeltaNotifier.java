// Stand-in for the engine's delta notifier: told of each object of its managed type that is created (0) or
// deleted (1), with the object's fields as bytes ("field=value" lines).
package com.lanbeto.platform.disteng;

import com.lanbeto.platform.ManagedObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

public abstract class DEDeltaNotifier implements ManagedObject.Listener
{
    protected final String m_typeName;

    protected DEDeltaNotifier(String typeName)
    {
        m_typeName = typeName;
        ManagedObject.addListener(this);
    }

    protected abstract void notify(int deltaType, byte[] oldObject, byte[] newObject);

    @Override
    public void created(Object obj)
    {
        if (obj.getClass().getName().equals(m_typeName))
        {
            notify(0, null, bytes(obj));
        }
    }

    @Override
    public void deleted(Object obj)
    {
        if (obj.getClass().getName().equals(m_typeName))
        {
            notify(1, bytes(obj), null);
        }
    }

    static byte[] bytes(Object obj)
    {
        StringBuilder sb = new StringBuilder();
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()))
                {
                    continue;
                }
                try
                {
                    f.setAccessible(true);
                    sb.append(f.getName()).append('=').append(f.get(obj)).append('\n');
                }
                catch (ReflectiveOperationException | RuntimeException ex)
                {
                    // field not readable: left out
                }
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
