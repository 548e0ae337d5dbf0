package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.DeleteTrigger;
import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.annotation.Managed;

import java.util.List;

/**
 * Implemented in subclasses that are interested in listening to changes in 
 * the configuration database associated with a specific configuration type.
 */
@Managed
public class ConfigurationListener implements DeleteTrigger {
    /**
     * Initial catchup behavior defined at registration.
     */
    public enum ActivatedCatchup {
        NotifyForCurrentActiveVersions,
        DoNotNotifyForCurrentActiveVersions
    }

    /**
     * The ListenerDelegate version handler returns an event processing control. 
     */ 
    public enum VersionResult {
        
        /** 
         * Stops catchup processing for this version and continues with the next version. 
         * It asks the ConfigurationListener to perform all the required handling.  
         * ConfigurationListener.loaded and ConfigurationListener.replaced will still be called if applicable.
         */
        COMPLETE,
        
        /**
         * Allows the normal catchup event handling to take place.
         */
        CONTINUE,
        
        /**
         * Processes the specified version catchup and activates it for 
         * all group nodes and the group kind. 
         * This means that ConfigurationListener.activated will be called for the version.
         * If there is an active version, then it is deactivated and
         * ConfigurationListener.replaced will be called for the 'replaced' pair.
         */
        UNKNOWN;
    }
    
    private Notifier m_delegate;

    /**
     * Constructor registers a Notifier for the configuration kind.
     * Called by subclasses when an instance is created in the database.
     * <p> Listeners with this constructor classifier will receive catchup 
     * notifications for all *active* versions.
     * 
     * @param configurationType the kind of the configuration
     */
    public ConfigurationListener(String configurationType) {
        doCTOR(configurationType, ActivatedCatchup.NotifyForCurrentActiveVersions);
    }

    /**
     * Constructor registers a Notifier for the configuration kind with 
     * a active catchup notification specifier. 
     * @param configurationType the kind of the configuration
     * @param activatedCatchup Set to 'NotifyForCurrentActiveVersions' to get the current 
     * active versions or 'DoNotNotifyForCurrentActiveVersions' to just receive loaded versions.
     */
    public ConfigurationListener(String configurationType, ActivatedCatchup activatedCatchup) {
        doCTOR(configurationType, activatedCatchup);
    }

    /**
     * Shared by both constructors. The GroupKind for the type is found or created by its
     * ByGroupKind key under a write lock, so registering for a type that does not exist yet
     * creates it.
     */
    private void doCTOR(String configurationType, ActivatedCatchup activatedCatchup) {
        KeyQuery<GroupKind> kq = (new KeyManager<GroupKind>()).createKeyQuery(GroupKind.class, 
                "ByGroupKind");
        KeyFieldValueList kfvl = new KeyFieldValueList();
        kfvl.add("groupKind", configurationType);
        kq.defineQuery(kfvl);
        GroupKind type = kq.getOrCreateSingleResult(LockMode.WRITELOCK, null);
        
        // Now create the ListenerDelegate and register the Notifier
        m_delegate = new ListenerDelegate(this);
        InOutParameter<Notifier> notifier = new InOutParameter<Notifier>();
        notifier.setValue(m_delegate);
        // Any value other than NotifyForCurrentActiveVersions, including null when assertions are
        // off, takes the skip-catchup path.
        if (activatedCatchup == ActivatedCatchup.NotifyForCurrentActiveVersions) {
            type.registerNotifier(notifier);
        } else {
            assert(activatedCatchup == ActivatedCatchup.DoNotNotifyForCurrentActiveVersions);
            type.registerNotifierSkipActiveCatchup(notifier);           
        }
    }
    /**
     * Implementing DeleteTrigger.uponDelete
     */
    @Override
    public void uponDelete() {
        // m_delegate is null only when doCTOR did not reach the assignment.
        if (m_delegate != null) {
            ManagedObject.delete(m_delegate);
        }
    }
    
    /**
     * A load occurred.
     * @param version new version being loaded
     * @param additions list of Configurations that will be additions to the
     * configuration's currently supported configuration items.
     * @throws ConfigurationException
     */
    public void loaded(Version version, List<Config> additions) throws ConfigurationException {
    }

    /**
     * A version has been activated.
     * @param version version activated
     */
    public void activated(Version version) {
    }

    /**
     * A version has been deactivated.
     * @param version version deactivated
     */
    public void deactivated(Version version) {
    }

    /**
     * An activated version has been replaced.
     * @param deactivated version deactivated
     * @param activated version activated
     */
    public void replaced(Version deactivated, Version activated) {
        // Deactivation is reported before activation, so a subclass that overrides only
        // deactivated and activated still sees a replace in that order.
        deactivated(deactivated);
        activated(activated);
    }

    /**
     * A version has been removed.
     * @param version version removed
     */
    public void removed(Version version) {
    }
    
    /**
     * Process multiple versions at the time of registration. This will handle both 
     * loaded and activated configurations.
     * 
     * @param version the previously loaded or activated configuration version.
     * @return CONTINUE by default
     */
    public VersionResult handleVersion(Version version) {
        // CONTINUE keeps the normal catchup handling for every version unless a subclass overrides
        // this.
        return VersionResult.CONTINUE;
    }

    /**
     * Audit a load
     * @param version new version being loaded
     * @throws ConfigurationException
     */
    public void auditLoad(Version version) throws ConfigurationException {
        // This is the default implementation
    }

    /**
     * Audit an activation
     * @param version version activating
     * @throws ConfigurationException
     */
    public void auditActivate(Version version) throws ConfigurationException {
        // This is the default implementation
    }

    /**
     * Audit an deactivation
     * @param version version being deactivated
     * @throws ConfigurationException
     */
    public void auditDeactivate(Version version) throws ConfigurationException {
        // This is the default implementation
    }

    /**
     * Audit an replacement
     * @param deactivating version being deactivated
     * @param activating version being activated
     * @throws ConfigurationException
     */
    public void auditReplace(Version deactivating, Version activating) 
            throws ConfigurationException {
        // This is the default implementation
    }

    /**
     * Audit a removal
     * @param version version being removed
     * @throws ConfigurationException
     */
    public void auditRemove(Version version) throws ConfigurationException {
        // This is the default implementation
    }
}
