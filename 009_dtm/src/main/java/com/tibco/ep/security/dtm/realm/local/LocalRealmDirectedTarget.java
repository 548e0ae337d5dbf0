package com.tibco.ep.security.dtm.realm.local;

import com.lanbeto.platform.annotation.ByReference;
import com.tibco.ep.dtm.dispatch.DirectedTarget;

/**
 * Base class for all {@link DirectedTarget}s for the
 * locally managed realm
 */
public abstract class LocalRealmDirectedTarget extends DirectedTarget
{
    private static final String LOCAL_REALM_TARGET_ROOT = "local-realm";

    /**
     * The realm to notify when things change so that the
     * shiro realm that is the inmemory copy of the state
     * in the database can be updated.
     */
    @ByReference
    private final LocalRealm realm;

    /**
     * Util method to get the directed target string for
     * a locally managed realm.
     * @param realmName the name of the realm the
     * directed target is associated with.
     * @param operationName the name to qualify the specific
     * directed target operation.
     * @return the directed target name.
     */
    static String getDirectedTargetName(String realmName, String operationName)
    {
        // Example: realm "admin" with operation "addUser" gives "local-realm-admin-addUser", so
        // each realm has its own target per operation.
        return String.format(
                "%s-%s-%s",
                LOCAL_REALM_TARGET_ROOT,
                realmName,
                operationName);
    }

    protected LocalRealmDirectedTarget(LocalRealm realm,
                                       String operationName)
    {
        // The target name comes from realm.getName() at construction, so realm must be non-null
        // here. The realm is kept by reference, not copied.
        super (LocalRealmDirectedTarget.getDirectedTargetName(
                realm.getName(),
                operationName));
        this.realm = realm;
    }

    /**
     * Get the realm for the directed target.
     * @return the realm for the target.
     */
    protected LocalRealm getRealm()
    {
        return this.realm;
    }
}
