package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

/**
 * {@link DirectedTarget} to handle removing a user from
 * the locally managed realm. This directed target looks up the
 * user in the database and removes it from the shiro inmemory
 * database.
 */
class RemoveUserDirectedTarget extends UserDirectedTarget
{
    static final String OPERATION_NAME = "removeUser";

    RemoveUserDirectedTarget(LocalRealm realm)
    {
        super(realm, OPERATION_NAME);
    }

    @Override
    public DirectedTargetParameter directedMethod(DirectedTargetParameter params)
            throws Exception
    {
        // Only the user name is taken from the parameters. validateParams rejects null parameters
        // or a null name with IllegalArgumentException.
        this.getRealm().removeUserFromShiroRealm(this.validateParams(params).userName);
        return null;
    }
}
