package com.tibco.ep.security.dtm.realm.local;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.Managed;

/**
 * SDI class used as a lock object to serialize
 * multiple operations against a realm.  This class
 * acts as a global lock for all instances of classes
 * statically associated with the realm that share this
 * common lock object.
 */
@Managed
@Key(
        name = "ByRealm",
        fields = "owningRealmName",
        ordered = false,
        unique = true
)
final class RealmLock
{
    /**
     * The unique ByRealm key allows at most one lock object per realm name. That single shared
     * object is what serializes operations on the realm.
     */
    final String owningRealmName;

    RealmLock(@KeyField(fieldName = "owningRealmName") String owningRealmName)
    {
        this.owningRealmName = owningRealmName;
    }
}
