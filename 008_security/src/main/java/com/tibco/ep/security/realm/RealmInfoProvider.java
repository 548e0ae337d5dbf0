package com.tibco.ep.security.realm;

/**
 * Provider of a realm type, loaded via ServiceLoader: binds a realm configuration interface to the
 * realm implementation that the {@link ShiroRealmRegistry} builds for it.
 */
public interface RealmInfoProvider {
    /**
     * @return the configuration interface of this realm type.
     */
    Class<? extends RealmConfig> getRealmConfigInterface ();
    
    /**
     * @return the realm implementation built for a configuration of this type.
     */
    Class<? extends ConfigManagedRealm> getRealmImplClass ();
    
    /**
     * @return a description of this realm type.
     */
    String getRealmDescription ();
}
