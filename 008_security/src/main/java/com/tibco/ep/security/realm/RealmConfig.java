package com.tibco.ep.security.realm;

/**
 * Base realm configuration: the realm's name and whether a client must come from a trusted host.
 */
public interface RealmConfig {
    /**
     * Returns the realm name, unique among the node's realms.
     * 
     * @return the realm name.
     */
    String getName ();
    
    /**
     * Returns true if clients must connect from a trusted host.
     * 
     * @return true if trusted host membership is required.
     */
    boolean isRequireTrustedHostMembership ();
}
