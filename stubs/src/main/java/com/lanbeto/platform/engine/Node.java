// Stand-in for the engine's node: starts the management service (the PluginService MBean), registers the
// administration targets (command factories), makes a cache for each managed type of the node's objects,
// then (main) gives the node its authenticator (NodeAuthenticator), runs the requests it is given through the
// MBean, as a JMX client would, and prints the results.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.CacheManager;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.component.ComponentException;
import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.highavailability.PartitionManager;
import com.lanbeto.platform.management.LifeCycle;
import com.lanbeto.platform.management.Target;

import java.lang.management.ManagementFactory;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.Subject;

public final class Node
{
    static final Class<?>[] Targets = {
        CacheTarget.class, FlusherTarget.class, ConfigurationTarget.class, PartitionTarget.class
    };

    private Node()
    {
    }

    public static void main(String[] args) throws Exception
    {
        start();
        new Transaction("node authenticator")
        {
            protected void run()
            {
                new NodeAuthenticator();
            }
        }.execute();
        int failures = 0;
        for (String request : args)
        {
            System.out.println("> " + request);
            try
            {
                for (String line : request(request))
                {
                    System.out.println(line);
                }
            }
            catch (Exception ex)
            {
                failures++;
                System.out.println("error: " + message(ex).split("\n")[0]);
            }
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    private static LifeCycle s_lifeCycle;

    /** Starts the node's services once. */
    public static synchronized void start() throws ComponentException
    {
        if (s_lifeCycle != null)
        {
            return;
        }
        // a node started earlier in this JVM (another engine loader) gives way to this one
        try
        {
            ObjectName name = new ObjectName("com.lanbeto.platform.management", "type", "Management");
            if (ManagementFactory.getPlatformMBeanServer().isRegistered(name))
            {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
            }
        }
        catch (javax.management.JMException ex)
        {
            throw new ComponentException("cannot replace the management service", ex);
        }
        final ComponentException[] failed = new ComponentException[1];
        new Transaction("node start")
        {
            protected void run()
            {
                LifeCycle lifeCycle = new LifeCycle();
                try
                {
                    Notifier.configurationInitialize(lifeCycle);
                }
                catch (ComponentException ex)
                {
                    failed[0] = ex;
                    return;
                }
                s_lifeCycle = lifeCycle;
                for (Class<?> target : Targets)
                {
                    Target.register(target);
                }
                // the partition manager installs the node's distributed query as it loads
                PartitionManager.getPartitions();
                Set<Class<?>> types = new LinkedHashSet<>();
                for (Object o : ManagedObject.extent(Object.class))
                {
                    if (o.getClass().getName().startsWith("com.lanbeto.platform."))
                    {
                        continue;
                    }
                    types.add(o.getClass());
                }
                for (Class<?> type : types)
                {
                    CacheManager.getOrCreateCache(type.getSimpleName()).addClass(type);
                }
            }
        }.execute();
        if (failed[0] != null)
        {
            throw failed[0];
        }
    }

    /** Runs one request "command target [name=value ...]" through the management MBean, as the admin user. */
    public static String[] request(String request) throws Exception
    {
        return request(System.getProperty("com.lanbeto.platform.admin.user", System.getProperty("user.name")),
            System.getProperty("com.lanbeto.platform.admin.password", ""), request);
    }

    /** Runs one request as the given user. */
    public static String[] request(String user, String password, String request) throws Exception
    {
        String[] words = request.trim().split("\\s+", 3);
        if (words.length < 2)
        {
            throw new IllegalArgumentException("a request is: command target [name=value ...]");
        }
        final Object[] params = Arrays.copyOf(words, words.length, Object[].class);
        final String[] signature = new String[params.length];
        Arrays.fill(signature, String.class.getName());
        final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        final ObjectName name = new ObjectName("com.lanbeto.platform.management", "type", "Management");
        return Subject.doAs(subject(user, password), (PrivilegedExceptionAction<String[]>) () ->
            (String[]) server.invoke(name, "execute", params, signature));
    }

    private static Subject subject(String user, String password)
    {
        Principal principal = () -> user;
        return new Subject(true, Collections.singleton(principal), Collections.singleton(password),
            Collections.emptySet());
    }

    /** The message of the exception that a request ended in, without its wrappers. */
    public static String message(Throwable t)
    {
        while ((t.getCause() != null) && (t.getMessage() == null || t instanceof java.lang.reflect.UndeclaredThrowableException
            || t instanceof javax.management.JMException || t instanceof javax.management.JMRuntimeException
            || t instanceof java.security.PrivilegedActionException))
        {
            t = t.getCause();
        }
        return t.getMessage() == null ? t.toString() : t.getMessage();
    }
}
