package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

/**
 * {@link DirectedTarget} to handle updating a user already
 * present in the locally managed realm. This directed target
 * looks up the user in the database and updates it in the
 * shiro inmemory database to be in sync with the state in
 * the database.
 */
class UpdateUserDirectedTarget extends UserDirectedTarget
{
    static final String OPERATION_NAME = "updateUser";

    UpdateUserDirectedTarget(LocalRealm realm)
    {
        super(realm, OPERATION_NAME);
    }

    @Override
    public DirectedTargetParameter directedMethod(DirectedTargetParameter params)
            throws Exception
    {
        // Only the user name from the parameters is used. A null parameter object or a null name
        // fails in validateParams with IllegalArgumentException.
        this.getRealm().updateUserInShiroRealm(this.validateParams(params).userName);
        return null;
    }
}
