/*
 * Exercises a LocalRealm from the outside. Each test builds its own realm through realm(), seeded
 * with one admin/admin user, and then drives it with Shiro username/password tokens; one test
 * instead goes through a web server that puts the realm's filter in front of its endpoints. The
 * tests cover user administration (add, update, lock, remove, password change), backup and restore
 * of the user set, the filter's Basic authentication challenge, and the refusal of duplicate and
 * last users. No realm is shared between tests, so the order in which they run does not matter.
 */
package com.tibco.ep.security.dtm.realm.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanbeto.platform.engine.EngineTestRunner;
import com.tibco.ep.dtm.webserver.delegate.WebServerDelegate;
import com.tibco.ep.dtm.webservices.healthcheck.api.HealthCheckAPI;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.realm.RoleManager;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The tests run under EngineTestRunner instead of the default JUnit runner.
 */
@RunWith(EngineTestRunner.class)
public class LocalRealmTest
{
    // a local realm requiring passwords, seeded with the user admin/admin
    private static LocalRealm realm(String name)
    {
        // The realm is initialised before it is returned, so every test starts with a realm that
        // already holds the seeded user.
        LocalRealm realm = new LocalRealm();
        realm.init(new LocalRealmConfig()
        {
            public String getName()
            {
                return name;
            }

            // Trusted host membership is not required but a password is, and the wrong-password
            // cases below rely on that setting.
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

            // There is one initial principal, admin/admin with role admin, unlocked and with
            // expiration period 0. The web test logs in as this user, and the last-user refusal
            // tries to remove it.
            public PrincipalConfig[] getInitialPrincipals()
            {
                return new PrincipalConfig[] {new PrincipalConfig()
                {
                    public String getUserName()
                    {
                        return "admin";
                    }

                    public String getPassword()
                    {
                        return "admin";
                    }

                    public int getPasswordExpirationPeriodDays()
                    {
                        return 0;
                    }

                    public boolean isLocked()
                    {
                        return false;
                    }

                    public String[] getRoles()
                    {
                        return new String[] {"admin"};
                    }
                }};
            }
        }, new TrustedHostsManager(), new RoleManager(Collections.emptyMap(), null));
        return realm;
    }

    /**
     * The token has rememberMe off and host localhost; the user and password are passed through as
     * given.
     */
    private static UsernamePasswordToken token(String user, String password)
    {
        return new UsernamePasswordToken(user, password, false, "localhost");
    }

    /**
     * Bob goes through the whole lifecycle while admin stays in the realm, so removing bob is not
     * a last-user removal.
     */
    @Test
    public void userIsAddedAuthenticatedUpdatedAndRemovedThroughTheDirectedTargets() throws Exception
    {
        LocalRealm realm = realm("users");
        realm.addUser("bob", "s3cret", 0, false, new String[] {"admin"});
        // The authentication info carries the user name as its primary principal.
        assertEquals("bob", realm.getAuthenticationInfo(token("bob", "s3cret")).getPrincipals().getPrimaryPrincipal());
        try
        {
            realm.getAuthenticationInfo(token("bob", "wrong"));
            fail("a wrong password was taken");
        }
        catch (IncorrectCredentialsException e)
        {
            // A wrong password for a known user raises IncorrectCredentialsException with this
            // message; it does not return null.
            assertEquals("Invalid credentials", e.getMessage());
        }

        // updateUser takes no password, so bob keeps s3cret. Setting locked to true makes even the
        // right password fail, with LockedAccountException.
        realm.updateUser("bob", 0, true, new String[] {"admin"});
        try
        {
            realm.getAuthenticationInfo(token("bob", "s3cret"));
            fail("a locked user logged in");
        }
        catch (LockedAccountException e)
        {
            // refused
        }

        realm.removeUser("bob");
        // An unknown user yields null rather than an exception, unlike a wrong password for a
        // known user.
        assertNull(realm.getAuthenticationInfo(token("bob", "s3cret")));
        // Removing one user leaves the seeded admin able to log in.
        assertNotNull(realm.getAuthenticationInfo(token("admin", "admin")));
    }

    /**
     * Builds a GET to the server's /status endpoint without sending it; the request goes out when
     * the caller first asks for the response code.
     */
    private static HttpURLConnection status(WebServerDelegate server, String user) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "/status").openConnection();
        // user is the Basic credential pair in the form name:password, for example admin:wrong,
        // Base64-encoded from UTF-8. A null user sends no Authorization header.
        if (user != null)
        {
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    @Test
    public void realmFilterInFrontOfTheWebServerAsksForAndChecksThePassword() throws Exception
    {
        // These system properties are process-wide and stay set after this test ends.
        System.setProperty("com.tibco.ep.dtm.product.home", System.getProperty("java.io.tmpdir"));
        System.setProperty("com.lanbeto.platform.node.name", "web-node");
        int port;
        // Binding to port 0 picks a free port, and closing the socket releases it for the web
        // server.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        LocalRealm realm = realm("web");
        // The realm's own filter is placed in front of the server, which is started with
        // HealthCheckAPI.class as its API.
        WebServerDelegate server = WebServerDelegate.start(port, realm, realm.getFilter(null), null, HealthCheckAPI.class);
        try
        {
            HttpURLConnection anonymous = status(server, null);
            // Without credentials the filter answers 401 and asks for Basic authentication. The
            // challenge names the realm application, not this realm's name web.
            assertEquals(401, anonymous.getResponseCode());
            assertEquals("BASIC realm=\"application\"", anonymous.getHeaderField("WWW-Authenticate"));
            // A known user with a wrong password also gets 401; only the seeded password gets 200.
            assertEquals(401, status(server, "admin:wrong").getResponseCode());
            assertEquals(200, status(server, "admin:admin").getResponseCode());
        }
        finally
        {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void changedPasswordIsTakenAndARestoreGivesBackTheBackedUpUsers() throws Exception
    {
        LocalRealm realm = realm("backups");
        realm.changeUserPassword("admin", "n3w");
        assertNotNull(realm.getAuthenticationInfo(token("admin", "n3w")));
        try
        {
            realm.getAuthenticationInfo(token("admin", "admin"));
            fail("the old password was taken");
        }
        catch (IncorrectCredentialsException e)
        {
            // refused
        }

        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // The backup is taken after the password change, so it holds admin with n3w.
        realm.backup(backup, "memory");
        realm.addUser("carol", "c4rol", 0, false, new String[] {"admin"});
        // Restoring drops carol, who was added after the backup, and admin keeps the backed-up
        // password n3w.
        realm.restore(new ByteArrayInputStream(backup.toByteArray()), "memory");
        assertNull(realm.getAuthenticationInfo(token("carol", "c4rol")));
        assertNotNull(realm.getAuthenticationInfo(token("admin", "n3w")));

        // This stream is valid Java serialization holding a plain string, so it can be read but is
        // not a realm backup.
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(other))
        {
            out.writeObject("no backup");
        }
        try
        {
            realm.restore(new ByteArrayInputStream(other.toByteArray()), "other");
            fail("a stream holding no backup was restored");
        }
        catch (IOException e)
        {
            // The IOException wraps the reason for the refusal, and its message is checked through
            // getCause.
            assertEquals("The backup is not a local realm backup", e.getCause().getMessage());
        }
        // A refused restore leaves the current users as they were.
        assertNotNull(realm.getAuthenticationInfo(token("admin", "n3w")));
    }

    @Test
    public void duplicateAndLastUsersAreRefused()
    {
        LocalRealm realm = realm("refusals");
        try
        {
            // Adding a name that already exists throws SecurityRuntimeException, here with null
            // roles passed.
            realm.addUser("admin", "x", 0, false, null);
            fail("a user was added twice");
        }
        catch (SecurityRuntimeException e)
        {
            assertEquals("User admin already exists", e.getMessage());
        }
        try
        {
            // admin is the only user in this fresh realm, so removing it is refused and the user
            // stays.
            realm.removeUser("admin");
            fail("the last user was removed");
        }
        catch (SecurityRuntimeException e)
        {
            assertEquals("User admin is the last user of the realm and cannot be removed", e.getMessage());
        }
    }
}
