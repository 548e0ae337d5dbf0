package com.lanbeto.store;

import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Managed;

import java.util.HashSet;

/**
 * Every object's lifecycle is composed of four operations - create,
 * read, modify, and delete.
 *
 * <P>Subclasses of the Record class generate record modification
 * notifications when records of the managed object corresponding to
 * the generic parameter of this class are created, modified or deleted.
 *
 * <P>Only modifications to objects in the local cluster generate
 * record modification notifications.
 */
@Managed
public abstract class Record<T> extends RecordBase {
    /**
     * The class is audited before install, and the notifier is recorded for the shutdown sweep
     * only after install succeeds.
     */
    protected Record(Class<T> baseClass) throws ManagedClassError {
        audit(baseClass);
        m_className = baseClass.getName();
        install();
        NotifierHash.addToHash(this);
    }
    
    /**
     * No audit for a type name; an install that throws ResourceUnavailableException is rethrown as
     * ManagedClassError.
     */
    protected Record(String typeName) throws ManagedClassError {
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

    /**
     * Retrieve the notifier for the given class.
     * @param baseClass the class to query
     * @return the record notifier for objects of the given class that are created, 
     * deleted or modified
     * @throws ManagedClassError if the class is not @Managed
     */
    public static Record<?> getNotifier(Class<?> baseClass) {
        audit(baseClass);
        return (Record<?>)StoreUtil.getRecordNotifier(baseClass.getName());
    }

    /**
     * Retrieve the notifier for the given class.
     * @param typeName the class to query
     * @return the record notifier for objects of the given class that are created, 
     * deleted or modified
     * @throws ManagedClassError if the named class is not @Managed
     */
    public static Record<?> getNotifier(String typeName) {
        // The name is not audited here; a lookup that throws ResourceUnavailableException is
        // reported as ManagedClassError.
        try {
            return (Record<?>)StoreUtil.getRecordNotifier(typeName);
        } catch (ResourceUnavailableException ex){
            throw new ManagedClassError(typeName + " is not @Managed");
        }
    }

    /**
     * Called when an object associated with this notifier is created.
     * 
     * @param object the object instance being created.
     */
    public void created(T object) {
    }
    
    /**
     * Called when an object associated with this notifier is modified.
     * 
     * @param object the object instance being modified
     */
    public void modified(T object) {
    }
    
    /**
     * Called when an object associated with this notifier is deleted.
     * 
     * @param object the object instance being deleted
     */
    public void deleted(T object) {
    }

    /**
     * Code 3 means modified and 1 means created; any other value is treated as deleted, with the
     * assert checking for 2 only when assertions are enabled.
     */
    private void modifiedInternal(T object, int baseNotifierModification) {
        if (baseNotifierModification == BASE_NOTIFIER_MODIFIED) {
            modified(object);
        } else if (baseNotifierModification == BASE_NOTIFIER_CREATED) {
            created(object);
        } else {
            assert baseNotifierModification == BASE_NOTIFIER_DELETED: baseNotifierModification + " != BaseNotifier.Deleted";
            deleted(object);
        }
    }
        
    /**
     * Forces record notifiers to be deleted before app-server exits
     */
    static {
        // Registered once when the class is initialized; at JVM shutdown every recorded record
        // notifier not reported empty is deleted inside one transaction.
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    new Transaction("ObjectModified notifier shutdown") {
                        protected void run() {
                            NotifierHash.clearNotifiers();
                        }
                    }.execute();
                }
            });
    }
    
    private static class NotifierHash {
        static final HashSet<Record<?>> m_installedNotifiers;
        static {
            m_installedNotifiers = new HashSet<Record<?>>();
        } 
    
        static void addToHash(Record<?> notifier) {
            m_installedNotifiers.add(notifier);
        }
        
        static void clearNotifiers() {
            for(Record<?> notifier: m_installedNotifiers) {
                if(!ManagedObject.isEmpty(notifier)) {
                    ManagedObject.delete(notifier);
                } 
            }    
        }
    }
    
    // hide default constructor
    private Record() {
    }

    // Modification codes passed to modifiedInternal() by the runtime
    private static final int BASE_NOTIFIER_CREATED = 1;
    private static final int BASE_NOTIFIER_DELETED = 2;
    private static final int BASE_NOTIFIER_MODIFIED = 3;
}
