package com.tibco.ep.security.trustedhosts;

import com.tibco.ep.dtm.logging.LoggingHelpers;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Manages the set of default trusted hosts, as the set of IP (v4 and v6) addresses of the local network interfaces, which is only set up once.
 */
final class DefaultTrustedHostsManager extends TrustCachingSubManager
{
    /** saved all trusted hosts **/
    private final Set<InetAddress> defaultTrustedHosts;

    
    /**
     * Instantiates a new default trusted host manager with the trusted cache object that is responsible for this manager sub-component.
     * 
     * @param trustedCache 
     *          {@link TrustedCache} specific to {@link TrustedHostsManager} that wraps this object
     */
    DefaultTrustedHostsManager(TrustedCache trustedCache)
    {
        // Not cached, because the source reported is the address text itself.
        super(trustedCache, false);
        this.defaultTrustedHosts = new HashSet<>();
        // Interfaces are read once, here. Addresses that appear on the machine later are not
        // picked up, and reset keeps what was read.
        setupDefaultTrustedHosts(defaultTrustedHosts);
    }

    /**
     * Always returns {@code false}; the default trusted hosts cannot be added to.
     */
    @Override
    boolean add(String host)
    {
        // Configuration strings never land here, so another sub-manager has to accept them.
        return false;
    }

    /**
     * Scans the default trusted ip addresses for a match that corresponds to the {@link InetAddress}
     * 
     * @param addr    {@link InetAddress}
     * @return        Optional value of the trusted ip address that matched the addr
     */
    @Override
    protected Optional<String> isTrusted(InetAddress addr)
    {
        getLogger().trace("DefaultTrustedHostsManager checking trust against {}", addr);
        boolean trusted = this.defaultTrustedHosts.contains(addr);
        getLogger().debug("DefaultTrustedHostsManager {} {}", trusted ? "trusts" : "does not trust", addr);
        return trusted ? Optional.of(addr.getHostAddress()) : Optional.empty();
    }

    @Override
    void reset()
    {
        getLogger().debug("DefaultTrustedHostsManager reset");
        // the default trusted hosts are kept
    }
    
    @Override
    Set<String> getHosts()
    {
        return defaultTrustedHosts.stream().map(host -> host.getHostAddress()).collect(Collectors.toSet());
    }
    
    /**
     * Set up the default trusted host IPv4 and IPv6 addresses: every address of every network interface on the machine.
     * 
     * @param defaultTrustedHosts {@link Set} of {@link InetAddress}'s that will be set to the default trusted host values.
     */
    private static void setupDefaultTrustedHosts(Set<InetAddress> defaultTrustedHosts)
    {
        try
        {
            // No interface is filtered out, loopback included. On a SocketException the addresses
            // collected before the failure are kept, and the manager works with that partial and
            // possibly empty set.
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements())
            {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements())
                {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    defaultTrustedHosts.add(inetAddress);
                }
            }
        }
        catch (SocketException e)
        {
           getLogger().debug("error getting addresses for network interfaces");
           LoggingHelpers.debug(getLogger(), e);
        }
    }
}
