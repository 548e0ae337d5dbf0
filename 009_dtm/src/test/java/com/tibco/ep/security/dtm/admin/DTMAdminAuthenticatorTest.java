/*
 * Tests the admin authenticator from end to end. A role manager maps role privileges to the
 * authenticator's Shiro permission, and a local realm registered in the ShiroRealmRegistry holds
 * two users. The authenticator checks passwords and per-command permissions inside a transaction,
 * and the running node's admin requests then go through the same checks. The role manager must be
 * set before addRealm, because addRealm passes the registry's current role manager to the realm's
 * init.
 */
package com.tibco.ep.security.dtm.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.engine.EngineTestRunner;
import com.lanbeto.platform.engine.Node;
import com.tibco.ep.security.dtm.realm.local.LocalRealm;
import com.tibco.ep.security.dtm.realm.local.LocalRealmConfig;
import com.tibco.ep.security.dtm.realm.local.PrincipalConfig;
import com.tibco.ep.security.realm.PermissionMapper;
import com.tibco.ep.security.realm.PrivilegeConfig;
import com.tibco.ep.security.realm.RoleManager;
import com.tibco.ep.security.realm.ShiroRealmRegistry;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(EngineTestRunner.class)
public class DTMAdminAuthenticatorTest
{
    @Rule
    public TemporaryFolder nodeDirectory = new TemporaryFolder();

    private static PrivilegeConfig privilege(String privilege, String resource)
    {
        return new PrivilegeConfig()
        {
            public String getPrivilege()
            {
                return privilege;
            }

            public String getResource()
            {
                return resource;
            }
        };
    }

    @Test
    public void adminUsersAreAuthenticatedAndPermittedByTheirRoles() throws Exception
    {
        System.setProperty("com.tibco.ep.dtm.nodeInstallDirectory", nodeDirectory.getRoot().getPath());
        Map<String, PrivilegeConfig[]> roles = new HashMap<>();
        // A null resource leaves the admin role's privilege unlimited. The operator role's
        // privilege is limited to the resource cache.display, which the checks on cache display
        // below match.
        roles.put("admin", new PrivilegeConfig[] {privilege("AdminRunCommand", null)});
        roles.put("operator", new PrivilegeConfig[] {privilege("AdminRunCommand", "cache.display")});
        ShiroRealmRegistry registry = ShiroRealmRegistry.getInstance();
        // Translates both ways between the privilege name and the authenticator's permission;
        // every other name maps to null.
        registry.setRoleManager(new RoleManager(roles, new PermissionMapper()
        {
            public String privilegeToPermission(String privilege)
            {
                return "AdminRunCommand".equals(privilege) ? DTMAdminAuthenticator.ADMIN_EXECUTE_SHIRO_PERMISSION : null;
            }

            public String permissionToPrivilege(String permission)
            {
                return DTMAdminAuthenticator.ADMIN_EXECUTE_SHIRO_PERMISSION.equals(permission) ? "AdminRunCommand" : null;
            }
        }));
        // The registry is a singleton that refuses a name it already holds, so "default-realm" can
        // be added only once per JVM. The cast depends on the realm type bound to
        // LocalRealmConfig.
        LocalRealm realm = (LocalRealm) registry.addRealm(new LocalRealmConfig()
        {
            public String getName()
            {
                return "default-realm";
            }

            // With a password required and no trusted host membership, a login with a password is
            // checked against it from any host, and one without a password is rejected.
            public boolean isRequireTrustedHostMembership()
            {
                return false;
            }

            public boolean isRequirePassword()
            {
                return true;
            }

            public boolean isAllowSecureCommunicationClientAuthentication()
            {
                return false;
            }

            public PrincipalConfig[] getInitialPrincipals()
            {
                return new PrincipalConfig[0];
            }
        });
        // Each user's password equals the user name, and each user has one role.
        realm.addUser("admin", "admin", 0, false, new String[] {"admin"});
        realm.addUser("op", "op", 0, false, new String[] {"operator"});
        DTMAdminAuthenticator authenticator = DTMAdminAuthenticator.getOrCreate();

        // as the node does for an admin request, in a transaction that records who authenticated
        new Transaction("admin request")
        {
            protected void run()
            {
                // A wrong password returns false rather than throwing.
                assertFalse(authenticator.authenticate("op", "admin", "localhost"));
                assertTrue(authenticator.authenticate("op", "op", "localhost"));
                assertEquals("op", authenticator.getCurrentAuthenticatedPrincipal());
                assertTrue(authenticator.isPermittedToExecute("op", "cache", "display"));
                // The operator role has no privilege on flusher.flush, while the admin role's
                // unlimited privilege covers it.
                assertFalse(authenticator.isPermittedToExecute("op", "flusher", "flush"));
                assertTrue(authenticator.isPermittedToExecute("admin", "flusher", "flush"));
            }
        }.execute();

        // the engine's admin requests are authenticated and permitted by it
        Node.start();
        // No assertion is needed: a refused request would throw and fail the test.
        Node.request("admin", "admin", "flush flusher type=com.lanbeto.disttest.Util");
        // The display output's first line starts with a tab-separated header.
        assertTrue(Node.request("op", "op", "display cache")[0].startsWith("Name\t"));
        // Each row holds user, password, command and expected error: one user lacks the privilege
        // for the command, the other gives a wrong password.
        for (String[] refused : new String[][] {{"op", "op", "flush flusher type=com.lanbeto.disttest.Util",
            "User \"op\" does not have execute privileges for the \"flush flusher\" command"},
            {"admin", "wrong", "display cache", "ERROR: authentication of [admin] failed."}})
        {
            try
            {
                Node.request(refused[0], refused[1], refused[2]);
                fail(refused[2] + " ran for " + refused[0]);
            }
            catch (Exception e)
            {
                assertEquals(refused[3], Node.message(e));
            }
        }
    }
}
