package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.CDRInputStream;
import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DEDeltaNotifier;
import com.lanbeto.platform.disteng.DEPartitionManager;

/**
 * Notification for managed object changes
 * <p>Use this class to be notified when changes occur to a
 * Managed Class.</p>
 * 
 */
@Managed
public abstract class DeltaNotifier
    extends DEDeltaNotifier
{
    /**
     * 
     * Class constructor.
     * 
     * @param managedType the managed type name
     * @throws ManagedClassError 
     * <OL>
     * <LI>If the notifier cannot be registered for the supplied managed type</OL>
     */
    public DeltaNotifier(
        String managedType
        )
        throws ManagedClassError
    {
        // The base class is constructed with the type name before registration, so it already
        // exists when the partition manager is asked to register it.
        super(managedType);
        try {
            DEPartitionManager pm =
                new DEPartitionManager();
            pm.registerDeltaNotifier(managedType);
        } catch (ResourceUnavailableException ex) {
            // The constructor declares only ManagedClassError, so a registration failure is
            // rethrown as that with the same message.
            throw new ManagedClassError(ex.getMessage());
        }
    }
    
    /**
     * Notification for an object create.
     * <p>This is called whenever an instance of the managed type is
     * created.</p>
     *
     * @param newObject the newly created object
     */
    public abstract void onCreate(CDRInputStream newObject);

    /**
     * Notification for an object delete.
     * <p>This is called whenever an instance of the managed type is
     * deleted.</p>
     *
     * @param oldObject the object being deleted
     */
    public abstract void onDelete(CDRInputStream oldObject);

    /**
     * Notification for an object update.
     * <p>This is called whenever an instance of the managed type is
     * updated.</p>
     *
     * @param oldObject the object's original state
     * @param newObject the object's new state
     */
    public abstract void onUpdate(CDRInputStream oldObject,
                                  CDRInputStream newObject);
    
    /**
     * These codes are compared directly with the deltaType value that notify receives, so each
     * must keep its number.
     */
    private final int CREATE = 0;
    private final int DELETE = 1;
    private final int UPDATE = 2;
    
    /**
     * Dispatches a serialized delta to the matching callback.
     */
    @Override
    protected final void notify(
        int deltaType,
        byte[] oldObject,
        byte[] newObject
        )
    {
        // A create delivers only the new image and a delete only the old one; the other buffer is
        // never read.
        if (deltaType == CREATE) {
            onCreate(new CDRInputStream(m_typeName, newObject));
        } else if (deltaType == DELETE) {
            onDelete(new CDRInputStream(m_typeName, oldObject));
        } else {
            // Any code other than CREATE or DELETE reaches onUpdate; the assert checks for UPDATE
            // only when assertions are enabled.
            assert deltaType == UPDATE;
            onUpdate(new CDRInputStream(m_typeName, oldObject),
                     new CDRInputStream(m_typeName, newObject));
        }
    }
}
