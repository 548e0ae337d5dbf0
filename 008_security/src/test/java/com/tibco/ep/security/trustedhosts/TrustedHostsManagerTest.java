/*
 * Tests TrustedHostsManager through its public methods. It covers how CIDR blocks, wildcard
 * domains and host names are accepted or refused, and how checkTrustStatus combines host trust,
 * the presence of a password and the realm's flags. JUnit builds a new test object for each test,
 * so every test starts with an empty manager.
 */
package com.tibco.ep.security.trustedhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.ep.security.trustedhosts.TrustedHostsManager.TrustStatus;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.junit.Test;

public class TrustedHostsManagerTest
{
    private final TrustedHostsManager manager = new TrustedHostsManager();

    @Test
    public void cidrBlocksTrustTheirAddressesOnly()
    {
        assertTrue(manager.addTrustedHost("127.0.0.0/16"));
        assertTrue(manager.addTrustedHost("fd00::/8"));
        assertTrue(manager.isTrusted("127.0.5.5"));
        assertFalse(manager.isTrusted("127.1.0.1"));
        assertTrue(manager.isTrusted("fd00::5"));
        assertFalse(manager.isTrusted("fe80::5"));
        assertEquals("127.0.0.0/16", manager.getCurrentTrustedCacheInstance().getSource("127.0.5.5"));
    }

    @Test
    public void namesAreTrustedByTheirAddress()
    {
        assertTrue(manager.addTrustedHost("localhost"));
        assertTrue(manager.isTrusted("localhost"));
        // A name that does not resolve is not trusted, and no sub-manager takes it, so adding it
        // returns false instead of throwing.
        assertFalse(manager.isTrusted("no-such-host.invalid"));
        assertFalse(manager.addTrustedHost("no-such-host.invalid"));
    }

    @Test
    public void malformedCidrGetsItsOwnError()
    {
        try
        {
            // The CIDR sub-manager throws for a malformed block instead of letting the string fall
            // through to the name-based sub-managers.
            manager.addTrustedHost("127.0.0.0/x");
            fail("a malformed CIDR block was taken");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("Illegal CIDR block 127.0.0.0/x", e.getMessage());
        }
    }

    @Test
    public void wildcardWithoutDotIsRefused()
    {
        assertTrue(manager.addTrustedHost("*.example.com"));
        for (String wildcard : new String[] {"*example.com", "*"})
        {
            try
            {
                manager.addTrustedHost(wildcard);
                fail("a wildcard without its dot was taken: " + wildcard);
            }
            catch (IllegalArgumentException e)
            {
                // Each refusal's message ends with the rejected string.
                assertTrue(e.getMessage().endsWith(wildcard));
            }
        }
    }

    @Test
    public void trustStatusFollowsHostPasswordAndRealmRules()
    {
        manager.addTrustedHost("127.0.0.0/16");
        UsernamePasswordToken noPasswordTrusted = new UsernamePasswordToken("u", "", false, "127.0.0.9");
        UsernamePasswordToken passwordUntrusted = new UsernamePasswordToken("u", "p", false, "127.1.0.1");
        assertEquals(TrustStatus.REJECTED, manager.checkTrustStatus(true, false, false, passwordUntrusted, "r"));
        // A non-empty password sends the login to a password check even from an untrusted host.
        assertEquals(TrustStatus.CHECK_PASSWORD, manager.checkTrustStatus(false, true, false, passwordUntrusted, "r"));
        // The empty string becomes an empty char array, which counts as no password. Because a
        // password is required, the login is rejected even from a trusted host.
        assertEquals(TrustStatus.REJECTED, manager.checkTrustStatus(false, true, false, noPasswordTrusted, "r"));
        // No password, from a trusted host, with nothing requiring a password, so the login is
        // accepted as it is.
        assertEquals(TrustStatus.TRUSTED, manager.checkTrustStatus(true, false, false, noPasswordTrusted, "r"));
        assertEquals(TrustStatus.REJECTED, manager.checkTrustStatus(false, false, false,
            new UsernamePasswordToken("u", "", false, "127.1.0.1"), "r"));
    }
}
