package com.tibco.ep.security.trustedhosts;

import com.tibco.ep.security.SecurityMessageBundle;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Manages the partially qualified domain names (aka wildcard host names).
 * <p/>
 * This requires rather expensive reverse lookups to check a host.
 */
final class PQDNTrustedHostsManager extends TrustCachingSubManager
{
    /** a reference back to {@link TrustedHostsManager#reverseLookupCache } **/
    private final Map<InetAddress, String> reverseLookupCache;
    /** a constant used when adding or retrieving a partially qualified domain name (PQDN) **/
    static final String WILDCARD_PREFIX = "*";
    /** saved partially qualified domain names **/
    private final Set<String> partiallyQualifiedDomainNames = new HashSet<String>();
 
    /**
     * Instantiates a new partially qualified domain name manager with two objects that are responsible for this manager sub-component.
     * 
     * @param trustedCache 
     *            {@link TrustedCache} specific to {@link TrustedHostsManager} that wraps this object
     * @param reverseLookupCache
     *            {@link TrustedHostsManager#reverseLookupCache}
     *            <p/>
     *            <b>Reminder that the reverse lookup cache is non-authoritative
     *            and incomplete!</b>
     */
    PQDNTrustedHostsManager(TrustedCache trustedCache, Map<InetAddress, String> reverseLookupCache)
    {
        // Positive results go to the shared trusted cache, with the matching wildcard pattern as
        // the source.
        super(trustedCache, true);
        this.reverseLookupCache = reverseLookupCache;
    }

    /**
     * returns {@code true} if the string added to this manager matches a PQDN entry i.e., starts with <pre>*</pre>, {@code false} otherwise.
     * @throws IllegalArgumentException if it starts with <pre>*</pre> but not with <pre>*.</pre>
     */
    @Override
    boolean add(String host)
    {
        assert host != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "new PQDN Manager Configuration input");
        
        // A string starting with "*" must start with "*."; the pattern is stored exactly as given.
        if (!host.startsWith(WILDCARD_PREFIX))
        {
            // short circuit if incoming string is not PQDN
            return false;
        }
        if (!host.startsWith(WILDCARD_PREFIX+"."))
        {
            throw new IllegalArgumentException("configured Partially Qualified Domain Name does not start with proper wildcard prefix: "+host);
        }
        
        // add into list of saved partially qualified domain names
        this.partiallyQualifiedDomainNames.add(host);
        getLogger().debug("PQDNTrustedHostsManager added new trusted partially qualified domain name '{}'", host);
        return true;
    }

    /**
     * Scans all configured partially qualified domain names (PQDN: aka wildcard host names) for a match that corresponds to the {@link InetAddress}
     * 
     * This can be an expensive method if the {@link InetAddress} cannot be resolved with some level of accuracy, 
     * as the {@link TrustedHostsManager#reverseLookup} method depends on an expensive reverse-lookup.  For this reason, it's not advised to use
     * wildcard domain names (the PQDN approach) to define trusted hosts - instead, the intended usage is as an additional layer of security around specific
     * configured hosts, as an additional security check beyond what is obtained from the {@link ConfiguredTrustedHostsManager#isTrusted(InetAddress)} method.
     * 
     * @param addr    {@link InetAddress}
     * @return        Optional value of the configured trust object that matched the addr
     */
    @Override
    protected Optional<String> isTrusted(InetAddress addr)
    {
        assert addr != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "PQDNTrustedHostsManager check trust input string");
        getLogger().trace("PQDNTrustedHostsManager checking trust against {}", addr);
        // The shared reverse lookup cache is passed along, and ConfiguredTrustedHostsManager fills
        // that cache with configured names.
        String hostName = TrustedHostsManager.reverseLookup(addr, this.reverseLookupCache);
        // Without a name there is nothing to compare suffixes against, so this manager does not
        // trust the address.
        if(hostName.equals(""))
        {
            getLogger().debug("PQDNTrustedHostsManager cannot reverse lookup host '{}', therefore not matching it with any configured PQDN", addr);
            return Optional.empty();
        }
        // HashSet order is unspecified. With overlapping patterns, which one is reported as the
        // source is not defined.
        for (String partiallyQualifiedDomainName : partiallyQualifiedDomainNames)
        {
            assert partiallyQualifiedDomainName.startsWith(WILDCARD_PREFIX+".") : "configured Partially Qualified Domain Name does not start with proper wildcard prefix: "+partiallyQualifiedDomainName;
            // Dropping the "*" leaves the suffix with its leading dot. "*.example.com" matches
            // "db.example.com" but neither "example.com" nor "badexample.com". String.endsWith is
            // case-sensitive.
            if (hostName.endsWith(partiallyQualifiedDomainName.substring(WILDCARD_PREFIX.length())))
            {
                // A reverse name alone is not accepted; the name must also resolve forward to the
                // same address. Returning here skips the remaining patterns, which would repeat
                // the same forward check on the same name.
                if (!resolvesTo(hostName, addr))
                {
                    getLogger().debug("PQDNTrustedHostsManager host name '{}' of {} does not resolve back to that address, therefore not matching it with any configured PQDN", hostName, addr);
                    return Optional.empty();
                }
                getLogger().trace("PQDNTrustedHostsManager matches host {} with partially qualified domain name {}", addr, partiallyQualifiedDomainName);
                getLogger().debug("PQDNTrustedHostsManager trusts {} from {}", addr, partiallyQualifiedDomainName);
                return Optional.of(partiallyQualifiedDomainName);
            }
        }
        getLogger().debug("PQDNTrustedHostsManager does not trust {}", addr);
        return Optional.empty();
    }

    @Override
    void reset()
    {
        getLogger().debug("PQDNTrustedHostsManager reset");
        this.partiallyQualifiedDomainNames.clear();
    }
    
    @Override
    Set<String> getHosts()
    {
        // Returns the internal set itself, so it reflects later add and reset calls.
        return this.partiallyQualifiedDomainNames;
    }

    /**
     * Checks that a forward lookup of the host name yields the given address.
     * 
     * @param hostName host name obtained for the address
     * @param addr     {@link InetAddress} the host name was obtained for
     * @return {@code true} if the host name resolves to the address
     */
    private static boolean resolvesTo(String hostName, InetAddress addr)
    {
        try
        {
            // Any one of the name's addresses equal to addr is enough. A resolution failure counts
            // as no match.
            for (InetAddress resolved : InetAddress.getAllByName(hostName))
            {
                if (resolved.equals(addr))
                {
                    return true;
                }
            }
        }
        catch (UnknownHostException e)
        {
            getLogger().debug("PQDNTrustedHostsManager cannot resolve host name '{}', {}", hostName, e);
        }
        return false;
    }
    
 
}
