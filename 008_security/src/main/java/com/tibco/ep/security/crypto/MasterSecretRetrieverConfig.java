package com.tibco.ep.security.crypto;

/**
 * Marker interface for configuration for {@link MasterSecretRetriever}
 * instances.
 * 
 */
public interface MasterSecretRetrieverConfig {

}
