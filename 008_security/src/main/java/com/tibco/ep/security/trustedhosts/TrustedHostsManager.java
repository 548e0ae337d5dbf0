package com.tibco.ep.security.trustedhosts;

import com.tibco.ep.security.realm.AuditHelpers;
import com.tibco.ep.security.realm.PreauthenticatedToken;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether a host is trusted, through its sub-managers: the local network interfaces'
 * addresses, configured CIDR blocks, configured wildcard domain names (PQDN) and configured host
 * names or addresses. Positive decisions are reported to the trusted cache.
 */
public final class TrustedHostsManager
{
    private final static Logger DEBUG_LOGGER = LoggerFactory.getLogger(TrustedHostsManager.class);

    /**
     * What a realm does with a login: reject it, check its password, or accept it as it is.
     */
    public enum TrustStatus
    {
        TRUSTED, CHECK_PASSWORD, REJECTED
    }

    /** host names of addresses, preferring configured names; non-authoritative and incomplete **/
    private final Map<InetAddress, String> reverseLookupCache = new ConcurrentHashMap<>();
    private final TrustedCache originalTrustedCache = new TrustedCacheImpl();
    private volatile TrustedCache trustedCache = originalTrustedCache;
    /** what the sub-managers report to: always the current trusted cache **/
    private final TrustedCache currentCache = new TrustedCache()
    {
        public void put(String ipAddr, String source) { trustedCache.put(ipAddr, source); }
        public void clear() { trustedCache.clear(); }
        public Map<String, String> toMap() { return trustedCache.toMap(); }
        public boolean isTrusted(String ipAddr) { return trustedCache.isTrusted(ipAddr); }
        public String getSource(String ipAddr) { return trustedCache.getSource(ipAddr); }
    };
    /** in the order a configured host is offered to them **/
    private final List<TrustCachingSubManager> subManagers = Arrays.asList(
        new CIDRTrustedHostsManager(currentCache),
        new PQDNTrustedHostsManager(currentCache, reverseLookupCache),
        new ConfiguredTrustedHostsManager(currentCache, reverseLookupCache),
        new DefaultTrustedHostsManager(currentCache));

    /**
     * Adds a configured trusted host: a CIDR block (address/bits), a wildcard domain name
     * (*.domain) or a host name or address.
     * 
     * @param host the trusted host
     * @return {@code true} if a sub-manager took it
     * @throws IllegalArgumentException if it is a malformed CIDR block or wildcard domain name
     */
    public synchronized boolean addTrustedHost(String host) throws IllegalArgumentException
    {
        for (TrustCachingSubManager subManager : subManagers)
        {
            if (subManager.add(host))
            {
                return true;
            }
        }
        DEBUG_LOGGER.debug("trusted host '{}' not recognized, ignored", host);
        return false;
    }

    /**
     * Forgets the configured trusted hosts and the trust decisions made so far.
     */
    public synchronized void reset()
    {
        subManagers.forEach(TrustCachingSubManager::reset);
        trustedCache.clear();
    }

    /**
     * @param host host name or address
     * @return {@code true} if a sub-manager trusts the host
     */
    public synchronized boolean isTrusted(String host)
    {
        for (TrustCachingSubManager subManager : subManagers)
        {
            if (subManager.isTrusted(host))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides how a realm treats a login from the token's host. A preauthenticated token is
     * accepted where allowed; a token with a password has it checked; one without is accepted
     * only from a trusted host when no password is required. Rejections are audited.
     */
    public TrustStatus checkTrustStatus(boolean requireTrustedHostMembership, boolean requirePassword,
        boolean allowPreauthenticated, UsernamePasswordToken token, String realmName)
    {
        boolean trusted = (token.getHost() != null) && isTrusted(token.getHost());
        boolean hasPassword = (token.getPassword() != null) && (token.getPassword().length > 0);
        if (requireTrustedHostMembership && !trusted)
        {
            AuditHelpers.auditAuthenticationFailureTrustedRequiredSourceHostNotTrusted(realmName, token);
            return TrustStatus.REJECTED;
        }
        if (token instanceof PreauthenticatedToken)
        {
            if (allowPreauthenticated)
            {
                return TrustStatus.TRUSTED;
            }
            if (!hasPassword)
            {
                AuditHelpers.auditAuthenticationFailureNoPasswordPreauthenticatedNotAllowed(realmName, token);
                return TrustStatus.REJECTED;
            }
        }
        if (hasPassword)
        {
            return TrustStatus.CHECK_PASSWORD;
        }
        if (requirePassword)
        {
            AuditHelpers.auditAuthenticationFailureNoPasswordWhenRequired(realmName, token);
            return TrustStatus.REJECTED;
        }
        if (!trusted)
        {
            AuditHelpers.auditAuthenticationFailureNoPasswordSourceHostNotTrusted(realmName, token);
            return TrustStatus.REJECTED;
        }
        return TrustStatus.TRUSTED;
    }

    /**
     * Replaces the trusted cache, or puts the original one back when empty.
     */
    public void setTrustedCache(Optional<TrustedCache> newTrustedCache)
    {
        trustedCache = newTrustedCache.orElse(originalTrustedCache);
    }

    public TrustedCache getCurrentTrustedCacheInstance()
    {
        return trustedCache;
    }

    /**
     * @return the hosts trusted so far, with their host names and the source of trust
     */
    public Set<TrustedHostInformation> getTrustedHostInformation()
    {
        Set<TrustedHostInformation> ret = new HashSet<>();
        for (Map.Entry<String, String> entry : trustedCache.toMap().entrySet())
        {
            String hostName = "";
            try
            {
                hostName = reverseLookup(InetAddress.getByName(entry.getKey()), reverseLookupCache);
            }
            catch (java.net.UnknownHostException e)
            {
                DEBUG_LOGGER.debug("cannot resolve '{}', {}", entry.getKey(), e);
            }
            ret.add(new TrustedHostInformationImpl(entry.getKey(), hostName, entry.getValue()));
        }
        return ret;
    }

    /**
     * Returns the host name of an address, from the cache or else by a reverse lookup whose
     * result is cached.
     * 
     * @param addr the address
     * @param reverseLookupCache names of addresses
     * @return the host name, or "" if the address has none
     */
    static String reverseLookup(InetAddress addr, Map<InetAddress, String> reverseLookupCache)
    {
        String hostName = reverseLookupCache.get(addr);
        if (hostName == null)
        {
            hostName = addr.getCanonicalHostName();
            if (hostName.equals(addr.getHostAddress()))
            {
                hostName = "";
            }
            reverseLookupCache.put(addr, hostName);
        }
        return hostName;
    }
}
