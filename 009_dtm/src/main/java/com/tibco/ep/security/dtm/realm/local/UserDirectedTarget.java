package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.dtm.DTMMessageBundle;

import java.text.MessageFormat;

/**
 * {@link DirectedTarget} that is used to notify the local
 * realm that a user was changed and it needs to update
 * its inmemory version.
 */
abstract class UserDirectedTarget extends LocalRealmDirectedTarget
{
    protected UserDirectedTarget(LocalRealm realm, String operationName)
    {
        super(realm, operationName);
    }

    /**
     * Small helper method to handle checking the parameters to be sure they
     * are not null and are of the right type.  If the params are not of the 
     * correct type an assertion will trigger in a debug build and a
     * {@link ClassCastException} will be thrown in a production build.
     * @param params the params passed into the directed target.
     * @return the params casted to {@link UserDirectedTargetParameter}.
     * @throws IllegalArgumentException if the param or the username param
     * are null in the passed in parameter.
     */
    protected UserDirectedTargetParameter validateParams(DirectedTargetParameter params)
    {
        // This null check always runs. The type check below runs only with assertions enabled;
        // without them, a wrong type fails at the cast with ClassCastException.
        if (params == null)
        {
            throw new IllegalArgumentException(MessageFormat.format(
                    SecurityMessageBundle.SECURITY_NULL_VALUE,
                    "parameters"));
        }

        assert (params instanceof UserDirectedTargetParameter) :
                MessageFormat.format(DTMMessageBundle.LOCAL_REALM_DIRECTED_TARGET_BAD_PARAM_TYPE,
                                    UserDirectedTargetParameter.class.getName(),
                                    params.getClass().getName());

        // Only null is rejected here. An empty user name passes this check.
        if (((UserDirectedTargetParameter) params).userName == null)
        {
            throw new IllegalArgumentException(MessageFormat.format(
                    SecurityMessageBundle.SECURITY_NULL_VALUE, "params.userName"));
        }

        // The cast cannot fail here, because the userName check above already performed the same
        // cast.
        return (UserDirectedTargetParameter)params;
    }
}
