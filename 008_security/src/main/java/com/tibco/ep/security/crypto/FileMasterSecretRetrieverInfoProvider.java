package com.tibco.ep.security.crypto;

/**
 * {@link MasterSecretRetrieverInfoProvider} for the file master secret
 * retriever. Loaded via ServiceLoader.
 * 
 */
public class FileMasterSecretRetrieverInfoProvider implements MasterSecretRetrieverInfoProvider {

  /**
   * Binds this config interface to FileMasterSecretRetriever; MasterSecretManager selects the
   * binding by matching the config object's type.
   */
  @Override
  public Class<? extends MasterSecretRetrieverConfig> getRetrieverConfigInterface() {
    return FileMasterSecretRetrieverConfig.class;
  }

  @Override
  public Class<? extends MasterSecretRetriever> getRetrieverImplClass() {
    return FileMasterSecretRetriever.class;
  }

}
