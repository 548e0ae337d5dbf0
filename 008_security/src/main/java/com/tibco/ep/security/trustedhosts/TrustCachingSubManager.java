package com.tibco.ep.security.trustedhosts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the skeleton of what is needed in {@link TrustedHostsManager}'s trustChecking sub-components. Each trusted host
 * sub-manager is responsible for knowing how to interact with the {@link TrustedCache} object to ensure accurate reporting.
 */
abstract class TrustCachingSubManager
{

    /** logging **/
    private final static Logger DEBUG_LOGGER = LoggerFactory.getLogger(TrustCachingSubManager.class);

    private final TrustedCache trustedCache;
    /**
     * When true, each positive result of isTrusted(String) is written to the trusted cache.
     * Negative results are never cached.
     */
    private final boolean cacheTrust;

    /**
     * Instantiates a new trusted cache object.
     * 
     * @param trustedCache
     *            {@link TrustedCache} specific to {@link TrustedHostsManager}
     *            that wraps this object
     * @param cacheTrust
     *            whether this trusted host manager is configured to report all
     *            positive trust results to {@link TrustedHostsManager}
     */
    TrustCachingSubManager(TrustedCache trustedCache, boolean cacheTrust)
    {
        this.trustedCache = trustedCache;
        this.cacheTrust = cacheTrust;
    }

    /**
     * @return the trustedCache
     */
    TrustedCache getTrustedCache()
    {
        return trustedCache;
    }
    
    /**
     * @return logger
     */
    protected static Logger getLogger()
    {
        return DEBUG_LOGGER;
    }

    /**
     * Adds a new host name string to this sub-manager.
     * 
     * @param host
     *            host name string to be represented by this object
     * @return {@code true} if this sub-manager accepted the host
     */
    abstract boolean add(String host);

    /**
     * Returns the source of trust, if this manager knows about the given
     * {@code addr}, or an empty value otherwise.
     * 
     * @param addr
     *            {@link InetAddress}
     * @return the source of trust, if this manager knows about the given
     *         {@code addr}, or an empty value otherwise.
     */
    // behaves like isTrusted(String), but just without
    // re-resolving
    protected abstract Optional<String> isTrusted(InetAddress addr);


    /**
     * Removes (forgets) all host names configured for the sub-manager
     */
    abstract void reset();

    /**
     * Utility method to retrieve all host/s configured/trusted by the manager.
     * 
     * @return A set containing all the host/s configured/trusted
     *         by this manager.
     */
    abstract Set<String> getHosts();

    /**
     * Returns {@code true}, if this manager knows about the given
     * {@code host}, {@code false} otherwise.
     * 
     * This method resolves the host and checks it with
     * {@link #isTrusted(InetAddress)}, caching positive results if configured to.
     * 
     * @param host
     *            host name or ip string to be checked
     * @return {@code true}, if this manager knows about the given
     *         {@code host}, {@code false} otherwise.
     */
    public final boolean isTrusted(String host)
    {
        // Final, so every sub-manager follows the same resolve-then-cache path and subclasses
        // supply only isTrusted(InetAddress).
        InetAddress addr;
        try
        {
            // getByName yields a single address, so a name with several addresses is checked
            // through that one only. Failure to resolve means not trusted.
            addr = InetAddress.getByName(host);
        }
        catch (UnknownHostException e)
        {
            DEBUG_LOGGER.debug("Cannot resolve unknown host '{}', trust checking failed, {}", host, e);
            return false;

        }
        Optional<String> source = isTrusted(addr);
        boolean trusted = source.isPresent();
        if (cacheTrust && trusted)
        {
            // Keyed by the numeric address text, so a host name and its literal address share one
            // entry. A later positive result overwrites the earlier source.
            trustedCache.put(addr.getHostAddress(), source.get());
        }
        return trusted;

    }

}
