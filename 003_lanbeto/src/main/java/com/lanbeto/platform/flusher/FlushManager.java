package com.lanbeto.platform.flusher;

import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @deprecated This class is no longer supported.
 *
 * This utility class provides a way to manage a ManagedObject's manual
 * flush notifier behavior as well as force a cache to flush a set
 * number of ManagedObjects.  The FlushManager class is used to add
 * flush notifier callbacks for a managed class and removes the
 * notifiers when the engine shuts down.
 */
@Deprecated
public final class FlushManager
    {
    /**
     * Special thread to clear all the flush notifiers that have been
     * added to the system.
     */
    static
        {
        // The static initializer registers the hook once, when the class is first initialized. Any
        // notifier installed through setNotifier is therefore covered at shutdown.
        Runtime.getRuntime().addShutdownHook(
            new Thread()
                {
                public void run()
                    {
                    // Notifiers must be removed in a transaction
                    Transaction clearClass = new Transaction(
                        "NotifierHash shutdown")
                        {
                        protected void run()
                            {
                            NotifierHash.clearNotifiers();
                            }
                        };
                    clearClass.execute();
                    }
                });
        }

    /**
     * Stores the manual flush notifiers so they can be cleared out
     * during shutdown.
     */
    private static class NotifierHash
        {
        /**
         * Add the notifier to our hash
         */
        static void addToHash(
            String target,
            String handler)
            {
            // Entries are keyed by target class name. Installing another notifier for the same
            // class replaces the recorded handler, so only the latest one is cleared at shutdown.
            m_installedNotifiers.put(target, handler);
            }

        /**
         * Cleanup all the notifiers that we know about.  This is only
         * needed during shutdown
         */
        static void clearNotifiers()
            {
            // ConcurrentHashMap iteration does not throw if entries are added during shutdown. It
            // may or may not see those entries.
            for(Map.Entry<String, String> en :
                m_installedNotifiers.entrySet())
                {
                FlushManagerUtil.shutdownClearNotifier(
                    en.getKey(),
                    en.getValue());
                }
            }

        // Record all the installed notifiers so we know what to
        // clear during shutdown
        static final ConcurrentHashMap<String,String> m_installedNotifiers =
            new ConcurrentHashMap<String,String>();
        }


    /**
     * Uninstall the currently installed notifier for the specified class
     */
    public static final Notifier<?> clearNotifier(Class<?> managedClass)
        throws ManagedClassError
        {
        try
            {
            return (Notifier<?>)FlushManagerUtil.clearFlushNotifier(managedClass.getName());
            }
        catch (ResourceUnavailableException ex)
            {
            // Only the message is carried over into the ManagedClassError. The original exception
            // is not chained.
            throw new ManagedClassError(ex.getMessage());
            }
        }

    /**
     * Installs a user managed notifier
     */
    public static final Notifier<?> setNotifier(Notifier<?> notifier)
        throws ManagedClassError
        {
        // The notifier is passed to setFlushNotifier and objectToReference as its NotifierBase
        // type.
        NotifierBase notifierBase = notifier;
        Notifier<?> prevNotifier = null;
        try
            {
            // The notifier is recorded only after setFlushNotifier returns without an exception. A
            // failed install is never cleared at shutdown.
            prevNotifier =
                (Notifier<?>)FlushManagerUtil.setFlushNotifier(
                    notifier.mTargetClassName, notifierBase);
            // We successfully set the notifier, save it in hash
            // so we can clean it up at shutdown
            NotifierHash.addToHash(
                notifier.mTargetClassName,
                ManagedObject.objectToReference(notifierBase));
            }
        catch (ResourceUnavailableException ex)
            {
            throw new ManagedClassError(ex.getMessage());
            }

        return prevNotifier;
        }

    /**
     * Flush a managed object
     */
    public static void flush(Object object)
        {
        FlushManagerUtil.flushObject(object);
        }

    /**
     * Flush all or part of a cache
     */
    public static long flushCache(
        String cache,
        long numObjects)
        {
        // numObjects is passed through unchanged.
        return FlushManagerUtil.flushCache(cache, numObjects);
        }
    }
