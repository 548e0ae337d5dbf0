/*
 * Describes the locally managed realm to the realm framework through three fixed values: config
 * interface, implementation class and description text.
 */
package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.security.dtm.DTMMessageBundle;
import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.RealmConfig;
import com.tibco.ep.security.realm.RealmInfoProvider;

/**
 * {@link RealmInfoProvider} impl for the LocalRealm
 */
public final class LocalRealmInfoProvider implements RealmInfoProvider
{
   @Override
   public Class<? extends RealmConfig> getRealmConfigInterface()
   {
      // Config type read for this realm, including its initial principals and their passwords.
      return LocalRealmConfig.class;
   }

   @Override
   public Class<? extends ConfigManagedRealm> getRealmImplClass()
   {
      return LocalRealm.class;
   }

   @Override
   public String getRealmDescription()
   {
      return DTMMessageBundle.LOCAL_REALM_DESC;
   }
}
