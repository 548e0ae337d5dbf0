package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.security.realm.RealmConfig;

/**
 * Configuration for the admin realm.
 */
public interface AdminRealmConfig extends RealmConfig
{
   /**
    * Get the principals for the admin realm.
    * @return the principals for the admin realm.
    */
   public AdminPrincipalConfig[] getPrincipals();
}
