package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

/**
 * {@link DirectedTarget} to handle adding a new user to the
 * locally managed realm. This directed target looks up the
 * user in the database and adds it to the shiro inmemory
 * database.
 */
class AddUserDirectedTarget extends UserDirectedTarget
{
    static final String OPERATION_NAME = "addUser";

    AddUserDirectedTarget(LocalRealm realm)
    {
        super(realm, OPERATION_NAME);
    }

    @Override
    public DirectedTargetParameter directedMethod(DirectedTargetParameter params) throws Exception
    {
        // Only the user name is taken from the parameters. validateParams throws
        // IllegalArgumentException if the parameters or the name are null.
        this.getRealm().addUserToShiroRealm(this.validateParams(params).userName);
        return null;
    }
}
