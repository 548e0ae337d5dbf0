package com.tibco.ep.security.crypto;

/**
 * {@link MasterSecretRetrieverInfoProvider} for the keystore master secret
 * retriever. Loaded via ServiceLoader.
 * 
 */
public class KeyStoreMasterSecretRetrieverInfoProvider implements MasterSecretRetrieverInfoProvider {

  /**
   * Binds this config interface to KeyStoreMasterSecretRetriever for MasterSecretManager's lookup.
   */
  @Override
  public Class<? extends MasterSecretRetrieverConfig> getRetrieverConfigInterface() {
    return KeyStoreMasterSecretRetrieverConfig.class;
  }

  @Override
  public Class<? extends MasterSecretRetriever> getRetrieverImplClass() {
    return KeyStoreMasterSecretRetriever.class;
  }

}
