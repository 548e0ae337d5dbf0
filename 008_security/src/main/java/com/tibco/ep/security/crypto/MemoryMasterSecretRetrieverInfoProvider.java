package com.tibco.ep.security.crypto;

/**
 * {@link MasterSecretRetrieverInfoProvider} for the memory master secret
 * retriever. Loaded via ServiceLoader.
 * 
 */
public class MemoryMasterSecretRetrieverInfoProvider implements MasterSecretRetrieverInfoProvider {

  /**
   * Binds this config interface to MemoryMasterSecretRetriever for MasterSecretManager's lookup.
   */
  @Override
  public Class<? extends MasterSecretRetrieverConfig> getRetrieverConfigInterface() {
    return MemoryMasterSecretRetrieverConfig.class;
  }

  @Override
  public Class<? extends MasterSecretRetriever> getRetrieverImplClass() {
    return MemoryMasterSecretRetriever.class;
  }

}
