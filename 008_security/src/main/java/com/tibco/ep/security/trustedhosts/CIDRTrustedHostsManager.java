package com.tibco.ep.security.trustedhosts;

import com.tibco.ep.security.SecurityMessageBundle;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages the fully qualified CIDR's that are saved as trusted.
 */
final class CIDRTrustedHostsManager extends TrustCachingSubManager
{
    /** saved fully qualified CIDR's (both IPv4 and IPv6) **/
    private final Set<CIDRBlock> cidrBlocks = new HashSet<CIDRBlock>();
    
    
    /** 
     * Instantiates a new fully qualified CIDR manager with the the {@link TrustedCache} provided.
     * 
     * @param trustedCache
     *            {@link TrustedCache} specific to {@link TrustedHostsManager}
     *            that wraps this object
     */
    CIDRTrustedHostsManager(TrustedCache trustedCache)
    {
        // Positive results are reported to the shared trusted cache, with the matching block's
        // string as the source.
        super(trustedCache, true);
    }
    
    @Override
    boolean add(String cidrBlockNotation) throws IllegalArgumentException
    {
        assert cidrBlockNotation != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "new CIDR Manager Configuration input");
        // A string without "/" is left for the other sub-managers. A string with "/" that is not a
        // valid block throws from parse instead of returning false.
        if (!cidrBlockNotation.contains(CIDRBlock.CIDR_DELIM))
        {
            // short circuit if incoming string is not CIDR
            return false;
        }
        
        CIDRBlock cidr = CIDRBlock.parse(cidrBlockNotation);
        cidrBlocks.add(cidr);
        getLogger().debug("CIDRTrustedHostsManager added new trusted host '{}'", cidrBlockNotation);
        return true;
    }

    @Override
    protected Optional<String> isTrusted(InetAddress addr)
    {
        assert addr != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "CIDRTrustedHostsManager check trust input string");
        getLogger().trace("CIDRTrustedHostsManager checking trust against {}", addr);
        // HashSet iteration order is unspecified. When blocks overlap, which one is reported as
        // the source is not defined.
        for (CIDRBlock cidrBlock : cidrBlocks)
        {
            if (cidrBlock.contains(addr))
            {
                return Optional.of(cidrBlock.getStringRepresentation());
            }
        }
        return Optional.empty();
    }

    @Override
    void reset()
    {
        getLogger().debug("CIDRTrustedHostsManager reset");
        cidrBlocks.clear();
    }

    @Override
    Set<String> getHosts()
    {
        // A fresh set is built on each call, so changing it leaves the configured blocks
        // untouched.
        Set<String> ret = new HashSet<>();
        cidrBlocks.forEach(cidr -> ret.add(cidr.getStringRepresentation()));
        return ret;
    }
    
    /**
     * Utility method to retrieve the subset of IPv4 {@link CIDRBlock}'s
     * configured/trusted by this manager.
     * 
     * @return A new set containing the IPv4 {@link CIDRBlock}'s
     *         configured/trusted by this manager.
     */
    Set<CIDRBlock> getIPv4CIDR()
    {
        Set<CIDRBlock> ret = new HashSet<>();
        cidrBlocks.stream().filter(cidr -> cidr instanceof IPv4CIDRBlock).forEach(ipv4CIDR -> ret.add(ipv4CIDR));
        return ret;
    }
    
    /**
     * Utility method to retrieve the subset of IPv6 {@link CIDRBlock}'s
     * configured/trusted by this manager.
     * 
     * @return A new set containing the IPv6 {@link CIDRBlock}'s
     *         configured/trusted by this manager.
     */
    Set<CIDRBlock> getIPv6CIDR()
    {
        Set<CIDRBlock> ret = new HashSet<>();
        cidrBlocks.stream().filter(cidr -> cidr instanceof IPv6CIDRBlock).forEach(ipv6CIDR -> ret.add(ipv6CIDR));
        return ret;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CIDR manager, configuredCIDRs=");
        // CIDRBlock is not Comparable, so sort by the string representations
        sb.append(new TreeSet<>(getHosts()));
        return sb.toString();
    }

}
