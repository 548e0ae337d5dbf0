package com.tibco.ep.security.trustedhosts;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link TrustedCache}, a class which represents the positive results of trust decisions by individual {@link TrustCachingSubManager} objects (<b>updating non-authoritatively</b>).
 */
final class TrustedCacheImpl implements TrustedCache
{
    /** internal {@link Map} to store the results of a successful trust check, keyed by IP address **/
    private final Map<String, String> cache;
    
    
    /**
     * Instantiates a new, empty trusted cache object.
     */
    TrustedCacheImpl()
    {
        this.cache = new HashMap<String, String>();
    }

    @Override
    public void put(String ipAddr, String source)
    {
        // Replaces any earlier source recorded for the same address.
        this.cache.put(ipAddr, source);
    }

    @Override
    public void clear()
    {
        this.cache.clear();
    }

    @Override
    public Map<String, String> toMap()
    {
        // A read-only view rather than a copy, so later put and clear calls show through it.
        return Collections.unmodifiableMap(this.cache);
    }


    @Override
    public boolean isTrusted(String ipAddr)
    {
        // Presence of the key alone decides, whatever source value it holds.
        return this.cache.containsKey(ipAddr);
    }

    @Override
    public String getSource(String ipAddr)
    {
        return this.cache.get(ipAddr);
    }
    
}
