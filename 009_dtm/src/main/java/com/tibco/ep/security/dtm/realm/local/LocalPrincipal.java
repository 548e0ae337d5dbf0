package com.tibco.ep.security.dtm.realm.local;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

/**
 * SDI class used to store information about a user in the
 * locally managed realm.
 */
@Managed
@KeyList (
        keys = {
                @Key (
                        name = "ByRealm",
                        fields = "owningRealmName",
                        ordered = false,
                        unique = false
                ),
                @Key (
                        name = "ByRealmAndName",
                        fields = {"owningRealmName", "name"},
                        ordered = false,
                        unique = true
                )
        }
)
public final class LocalPrincipal
{
    // Immutable; part of the unique ByRealmAndName key.
    public final String name;
    public String hashedPassword;
    // A new principal starts unlocked.
    public boolean locked = false;
    public String[] roles;

    // Immutable; the name of the realm this principal belongs to.
    final String owningRealmName;

    long passwordExpirationBaseMsecs;
    public long passwordExpirationPeriodMsecs;

    // The constructor's KeyField parameters fill the unique ByRealmAndName key, so a realm holds
    // at most one principal per name. ByRealm is non-unique and finds all principals of one realm.
    LocalPrincipal(@KeyField(fieldName = "owningRealmName") String owningRealmName,
                   @KeyField(fieldName = "name") String name)
    {
        this.owningRealmName = owningRealmName;
        this.name = name;
    }
}
