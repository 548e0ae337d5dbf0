package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

/**
 * {@link DirectedTargetParameter} for the user directed targets.
 */
class UserDirectedTargetParameter extends DirectedTargetParameter
{
   /**
    * Required. validateParams rejects null, and the user targets read only this field.
    */
   String userName;
}
