// Stand-in for the engine's class loading: loads the application's classes and, as the engine does for
// managed classes, makes the end of each constructor of a @Managed class put the new object into the
// in-memory store (ManagedObject.register), so that "new X(...)" creates a managed object.
package com.lanbeto.platform.engine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

public class EngineLoader extends ClassLoader
{
    private static final String MANAGED = "com.lanbeto.platform.annotation.Managed";
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.junit.", "junit.", "org.hamcrest.", "javassist.",
        "org.xml.", "org.w3c.", "org.slf4j.", "com.lanbeto.platform.annotation."
    };

    private final ClassPool m_pool;

    public EngineLoader(ClassLoader parent)
    {
        super(parent);
        m_pool = new ClassPool(true);
        m_pool.appendClassPath(new LoaderClassPath(parent));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        for (String prefix : PARENT_FIRST)
        {
            if (name.startsWith(prefix))
            {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name))
        {
            Class<?> c = findLoadedClass(name);
            if (c == null)
            {
                byte[] bytes = read(name);
                if (bytes == null)
                {
                    return super.loadClass(name, resolve);
                }
                bytes = enhance(name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve)
            {
                resolveClass(c);
            }
            return c;
        }
    }

    private byte[] read(String name)
    {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class"))
        {
            return in == null ? null : in.readAllBytes();
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    private final java.util.Map<String, byte[]> m_enhanced = new java.util.HashMap<>();

    private byte[] enhance(String name, byte[] bytes)
    {
        byte[] done = m_enhanced.get(name);
        if (done != null)
        {
            return done;
        }
        done = bytes;
        try
        {
            CtClass ct = m_pool.get(name);
            if (!ct.isInterface() && !ct.isAnnotation() && isManaged(ct))
            {
                for (CtConstructor ctor : ct.getDeclaredConstructors())
                {
                    ctor.insertAfter("if (getClass() == " + name + ".class) "
                        + "com.lanbeto.platform.ManagedObject.register(this);");
                }
                done = ct.toBytecode();
            }
            ct.detach();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("cannot load managed class " + name, ex);
        }
        m_enhanced.put(name, done);
        return done;
    }

    private static boolean isManaged(CtClass ct) throws NotFoundException
    {
        for (CtClass c = ct; c != null; c = c.getSuperclass())
        {
            if (c.hasAnnotation(MANAGED))
            {
                return true;
            }
            if (c.getName().equals("java.lang.Object"))
            {
                return false;
            }
        }
        return false;
    }

    /** Runs a program through the engine's loader: the first argument names its main class. */
    public static void main(String[] args) throws Throwable
    {
        runMain(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
    }

    /** Runs the main of the named class through this loader. */
    public static void runMain(String className, String[] args) throws Throwable
    {
        EngineLoader loader = new EngineLoader(EngineLoader.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        Method main = loader.loadClass(className).getDeclaredMethod("main", String[].class);
        main.setAccessible(true);
        try
        {
            main.invoke(null, (Object) args);
        }
        catch (InvocationTargetException ex)
        {
            throw ex.getCause();
        }
    }
}
