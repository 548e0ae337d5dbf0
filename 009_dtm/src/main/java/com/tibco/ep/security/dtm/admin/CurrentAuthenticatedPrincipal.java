/*
 * Managed record that maps one transaction identifier to the user name authenticated in that
 * transaction. The unique, unordered key on the identifier lets the authenticator find, create or
 * delete exactly one record per transaction.
 */
package com.tibco.ep.security.dtm.admin;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.Managed;

@Managed
@Key(name=CurrentAuthenticatedPrincipal.KEY_NAME,
    fields={CurrentAuthenticatedPrincipal.TRANSACTION_ID_FIELD_NAME},
    unique=true,
    ordered=false)
final class CurrentAuthenticatedPrincipal
{
    static final String TRANSACTION_ID_FIELD_NAME = "owningTransactionID";
    static final String KEY_NAME = "ByTransactionID";
    final String owningTransactionID;
    // Null until a successful login in the owning transaction fills it in.
    String authenticatedPrincipal;
    
    CurrentAuthenticatedPrincipal(
        @KeyField(fieldName=TRANSACTION_ID_FIELD_NAME) //lint !e1501
        String owningTransactionID)
    {
        this.owningTransactionID = owningTransactionID;
    }
}
