package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

/**
 * Helper {@link DirectedTarget} that reloads the users of
 * the local realm so that the inmemory shiro realm cache
 * is in sync with the values of the current configuration.
 */
class ReloadRealmDirectedTarget extends LocalRealmDirectedTarget
{
    static final String OPERATION_NAME = "reloadRealm";

    ReloadRealmDirectedTarget(LocalRealm realm)
    {
        super(realm, OPERATION_NAME);
    }

    @Override
    public DirectedTargetParameter directedMethod(DirectedTargetParameter params) throws Exception
    {
        // The parameters are ignored and may be null. All users are reloaded rather than one, and
        // there is no result to return.
        getRealm().loadShiroRealmUsers();
        return null;
    }
}
