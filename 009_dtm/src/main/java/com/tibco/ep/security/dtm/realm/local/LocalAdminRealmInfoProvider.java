/*
 * Describes the admin realm to the realm framework by returning three fixed values: its config
 * interface, implementation class and description.
 */
package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.security.dtm.DTMMessageBundle;
import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.RealmConfig;
import com.tibco.ep.security.realm.RealmInfoProvider;

/**
 * {@link RealmInfoProvider} implementation for the Admin
 * realm.
 */
public final class LocalAdminRealmInfoProvider implements RealmInfoProvider
{
    @Override
    public Class<? extends RealmConfig> getRealmConfigInterface()
    {
        return AdminRealmConfig.class;
    }

    @Override
    public Class<? extends ConfigManagedRealm> getRealmImplClass()
    {
        // Same implementation class as the local realm provider; only the config interface tells
        // them apart.
        return LocalRealm.class;
    }

    @Override
    public String getRealmDescription()
    {
        return DTMMessageBundle.LOCAL_REALM_DESC;
    }
}
