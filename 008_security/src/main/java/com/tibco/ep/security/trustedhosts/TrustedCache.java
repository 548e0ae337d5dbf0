package com.tibco.ep.security.trustedhosts;

import java.util.Map;

/**
 * {@link TrustedCache} represents the positive results of trust decisions by individual {@link TrustCachingSubManager} objects (<b>updating non-authoritatively</b>).
 */
public interface TrustedCache
{

    /**
     * Stores a new positive trust check in the cache, associated with the source.
     * <p/><b>
     * Do not invoke externally!</b> (This will be done automatically by the configured sub-managers of {@link TrustedHostsManager}).
     * 
     * @param ipAddr The IP address associated with a trust check
     * @param source The source of a trust check (dependent on which {@link TrustCachingSubManager} concrete class adds to the cache
     */
    void put(String ipAddr, String source);

    /**
     * Removes all of the mappings from this map. The map will be empty after
     * this call returns.
     */
    void clear();
    
    /** 
     * Returns an unmodifiable {@link Map} whose keys represent a given IP address and values represent the source (if that IP address trust check was positive).
     * 
     * @return unmodifiable {@link Map} for iteration through current {@link TrustedCache} state 
     */
    Map<String, String> toMap();

    /**
     * Returns {@code true} if this {@link TrustedCache} contains a trust
     * decision associated with the specified key.
     * 
     * @param ipAddr The IP address being tested
     * @return {@code true} if this {@link TrustedCache} contains this specified key, {@code false} otherwise
     */
    boolean isTrusted(String ipAddr);

    /**
     * Returns the source of trust for the specified ip address (or {@code null} if the value is unknown).
     * 
     * @param ipAddr The IP address being tested
     * @return the source that made the positive trust decision for the ip address (or {@code null} if the value is unknown)
     */
    String getSource(String ipAddr);
}
