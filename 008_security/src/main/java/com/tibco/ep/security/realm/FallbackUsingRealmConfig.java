package com.tibco.ep.security.realm;

import org.apache.shiro.realm.AuthorizingRealm;

/**
 * Realm configuration interface that supports an authentication delegate,
 * allowing this realm configuration to have its authentication handed off to an
 * authentication delegate (managed by its effective realm) and only concern
 * itself with measures for trusted host detection.
 * 
 */
public interface FallbackUsingRealmConfig extends RealmConfig {
    /**
     * Returns the authentication realm to fall back against if authentication
     * can be delegated. If authentication can be delegated, the fallback
     * authentication realm will be queried for authentication for the current
     * authentication token.
     * 
     * @return the fallback authentication realm or null if it has not been set.
     */
    AuthorizingRealm getFallbackAuthenticationRealm ();
}
