package com.lanbeto.store;

import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Managed;

import java.util.HashSet;

/**
 * Subclasses of the Extent class generate extent notifications when instances of the managed object corresponding to the generic parameter of this class are created, deleted or accessed with WRITELOCK. Use of WriteLock on the object almost certainly signals a possible modification. Use of ReadLock does not imply a modification. Only objects in the local cluster generate extent notifications.
 */
@Managed
public abstract class Extent<T> extends ExtentBase {
    /**
     * Called when the extent of the class associated with this notifier is accessed.
     * 
     * @param object class being accessed
     * @param lockMode how the extent was accessed (NOLOCK, READLOCK, or WRITELOCK)
     */
    abstract public void extent(Class<? extends T> object, LockMode lockMode);
	
    private void extentInternal(Class<? extends T> object, int lockMode) {
    	// The int is taken as an ordinal of LockMode, so reordering that enum changes the mapping,
    	// and a value outside its range throws ArrayIndexOutOfBoundsException.
    	extent(object, LockMode.values()[lockMode]);
    }
    
    protected Extent(Class<T> baseClass) throws ManagedClassError {
        // The class is audited before install, so a class that is not @Managed fails before
        // anything is installed.
        audit(baseClass);
        m_className = baseClass.getName();
        install();
        // Only notifiers whose install succeeded are recorded, so the shutdown sweep never sees a
        // failed one.
        NotifierHash.addToHash(this);
    }
    
    /**
     * No audit here; a name that install cannot resolve surfaces as ResourceUnavailableException
     * and is rethrown as ManagedClassError.
     */
    protected Extent(String typeName) throws ManagedClassError {
        m_className = typeName;
        
        try {
            install();
        } catch (ResourceUnavailableException ex) {
            throw new ManagedClassError(typeName + " is not @Managed");
        }
        
        //NB: could check name against list of managed classes.
        NotifierHash.addToHash(this);
    }
	
    private static void audit(Class<?> baseClass) {
        if (!ManagedObject.isManagedClass(baseClass)) {
            throw new ManagedClassError(baseClass.getName() + " is not @Managed");
        }
    }

    public static Extent<?> getNotifier(Class<?> baseClass) {
        audit(baseClass);
        return (Extent<?>)StoreUtil.getExtentNotifier(baseClass.getName());
    }
    
    /**
     * Forces extent notifiers to be deleted before app-server exits
     */
    static {
        // Registered once when the class is initialized; at JVM shutdown the hook deletes every
        // recorded notifier inside its own transaction.
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    new Transaction("Extent notifier shutdown") {
                        protected void run() {
                            NotifierHash.clearNotifiers();
                        }
                    }.execute();
                }
            });
    }
    
    private static class NotifierHash {
        static final HashSet<Extent<?>> m_installedNotifiers;
        static {
            m_installedNotifiers = new HashSet<Extent<?>>();
        } 
    
        static void addToHash(Extent<?> notifier) {
            m_installedNotifiers.add(notifier);
        }
        
        static void clearNotifiers() {
            for(Extent<?> notifier: m_installedNotifiers) {
                // Notifiers that ManagedObject.isEmpty reports as empty are skipped rather than
                // deleted.
                if(!ManagedObject.isEmpty(notifier)) {
                    ManagedObject.delete(notifier);
                } 
            }    
        }
    }

    private Extent() { // hide default constructor
    }
}
