package com.tibco.ep.security.trustedhosts;

import com.tibco.ep.dtm.logging.LoggingHelpers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Manages the entity's trusted hosts, as a set of IP (v4 and v6) addresses.
 */
final class ConfiguredTrustedHostsManager extends TrustCachingSubManager
{
    /** saved all trusted hosts **/
    private final Set<InetAddress> trustedHosts;
    /** a reference back to {@link TrustedHostsManager#reverseLookupCache } **/
    private final Map<InetAddress, String> reverseLookupCache;
    
    private static final String FQDN_PATTERN_STRING = "^(([a-zA-Z0-9]+|[a-zA-Z0-9][a-zA-Z0-9-]*[a-zA-Z0-9])\\.)*(([a-zA-Z0-9][a-zA-Z0-9-]*)*[a-zA-Z]([a-zA-Z0-9-]*[a-zA-Z0-9])*)$";
    private static final String IPV4_OR_IPV6_PATTERN_STRING = "^[0-9a-f\\.:]+$";

    private static final Pattern FQDN_PATTERN = Pattern.compile(FQDN_PATTERN_STRING);
    private static final Pattern IP_PATTERN = Pattern.compile(IPV4_OR_IPV6_PATTERN_STRING);
    
    
    /**
     * Instantiates a new trusted hosts manager with the trusted cache and reverse lookup cache objects that are responsible for this manager sub-component.
     * 
     * @param trustedCache 
     *          {@link TrustedCache} specific to {@link TrustedHostsManager} that wraps this object
     * @param reverseLookupCache
     *          {@link TrustedHostsManager#reverseLookupCache}
     */
    ConfiguredTrustedHostsManager(TrustedCache trustedCache, Map<InetAddress, String> reverseLookupCache)
    {
        // Not cached, because the source reported is just the address text itself.
        super(trustedCache, false);
        this.reverseLookupCache = reverseLookupCache;
        this.trustedHosts = new HashSet<InetAddress>();
    }

    /**
     * returns {@code true} if the string added to this manager is an FQDN, IP address, and if the FQDN was resolvable to an IP address, {@code false} otherwise.
     */
    @Override
    boolean add(String host)
    {
        InetAddress[] addrs;
        try
        {
            // Resolution happens before the pattern checks, so an unresolvable name or literal is
            // rejected whatever its form. A name yields every address it resolves to.
            addrs = InetAddress.getAllByName(host);
        }
        catch (UnknownHostException e)
        {
            LoggingHelpers.debug(getLogger(), e);
            return false;
        }
        // The FQDN pattern needs a letter in the last label, so a dotted IPv4 literal fails it and
        // matches only the IP pattern. The IP pattern is case-sensitive and accepts lower-case hex
        // digits only.
        boolean isFQDN = FQDN_PATTERN.matcher(host).find();
        boolean isIP = IP_PATTERN.matcher(host).find();
        getLogger().debug("{} recognized as {}", host, isFQDN ? "FQDN" : isIP ? "IP" : "neither FQDN nor IP");

        if (isFQDN || isIP)
        {
            if (addrs != null)
            {
                for (InetAddress hostAddress : addrs)
                {
                    this.trustedHosts.add(hostAddress);
                    getLogger().trace("added host name '{}' host address '{}'", host, hostAddress);
                    // Each resolved address is mapped back to the configured name in the shared
                    // reverse lookup cache. A literal that equals its own address text is not
                    // recorded.
                    if (!hostAddress.getHostAddress().equals(host))
                    {
                        // treat hostName as a preferred host, when reverse looking up IP address to a host name
                        this.reverseLookupCache.put(hostAddress, host);
                    }
                }
            }
            getLogger().debug("ConfiguredTrustedHostsManager added new trusted host '{}'", host);
            return true;
        }
        return false;
    }

    /**
     * Scans all configured (fully qualified) trusted host names/ip addresses for a match that corresponds to the {@link InetAddress}
     * 
     * @param addr    {@link InetAddress}
     * @return        Optional value of the configured trust object that matched the addr
     */
    @Override
    protected Optional<String> isTrusted(InetAddress addr)
    {
        getLogger().trace("ConfiguredTrustedHostsManager checking trust against {}", addr);
        // InetAddress equality compares the address bytes only, so the host name an address
        // carries does not affect the match.
        boolean trusted = this.trustedHosts.contains(addr);
        getLogger().debug("ConfiguredTrustedHostsManager {} {}", trusted ? "trusts" : "does not trust", addr);
        return trusted ? Optional.of(addr.getHostAddress()) : Optional.empty();
    }

    @Override
    void reset()
    {
        getLogger().debug("ConfiguredTrustedHostsManager reset");
        // Only the address set is cleared. Entries already written to the shared reverse lookup
        // cache stay.
        this.trustedHosts.clear();
    }
    
    @Override
    Set<String> getHosts()
    {
        return trustedHosts.stream().map(host -> host.getHostAddress()).collect(Collectors.toSet());
    }
}
