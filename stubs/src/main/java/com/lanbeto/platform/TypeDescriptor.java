// Stand-in for the engine's type descriptors: one per managed class the node knows, with the class's
// version (its serialVersionUID when it declares one, else "Not Set").
package com.lanbeto.platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypeDescriptor
{
    private static final Map<String, TypeDescriptor> s_descriptors = new ConcurrentHashMap<>();

    private final Class<?> m_class;
    private final String m_version;

    private TypeDescriptor(Class<?> klass)
    {
        m_class = klass;
        m_version = versionOf(klass);
    }

    public Class<?> getTypeClass()
    {
        return m_class;
    }

    public String getName()
    {
        return m_class.getName();
    }

    public String getVersion()
    {
        return m_version;
    }

    /** The descriptor of a managed type; a type that is unknown or not managed raises DataError. */
    public static TypeDescriptor getDescriptor(String typeName)
    {
        TypeDescriptor d = s_descriptors.get(typeName);
        if (d != null)
        {
            return d;
        }
        try
        {
            return create(Class.forName(typeName, false, Thread.currentThread().getContextClassLoader()));
        }
        catch (ClassNotFoundException ex)
        {
            throw new DataError("type " + typeName + " is not known");
        }
    }

    /** (Re)creates the descriptor of a managed class. */
    public static TypeDescriptor create(Class<?> klass)
    {
        if (!ManagedObject.isManagedClass(klass))
        {
            throw new DataError("type " + klass.getName() + " is not managed");
        }
        TypeDescriptor d = new TypeDescriptor(klass);
        s_descriptors.put(klass.getName(), d);
        return d;
    }

    private static String versionOf(Class<?> klass)
    {
        try
        {
            Field f = klass.getDeclaredField("serialVersionUID");
            if (Modifier.isStatic(f.getModifiers()))
            {
                f.setAccessible(true);
                return String.valueOf(f.get(null));
            }
        }
        catch (NoSuchFieldException | IllegalAccessException ex)
        {
            // no version
        }
        return "Not Set";
    }
}
