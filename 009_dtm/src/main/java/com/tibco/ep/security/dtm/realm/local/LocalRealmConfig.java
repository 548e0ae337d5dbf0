package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.security.realm.PasswordRealmConfig;

/**
 * Configuration for the locally managed realm.
 */
public interface LocalRealmConfig extends PasswordRealmConfig
{
   /**
    * Get the initial locally managed realm principal
    * configuration information, including usernames and
    * passwords.
    * @return the initial list of principals and their
    * password for the realm, if any.
    */
   public PrincipalConfig[] getInitialPrincipals();
}
