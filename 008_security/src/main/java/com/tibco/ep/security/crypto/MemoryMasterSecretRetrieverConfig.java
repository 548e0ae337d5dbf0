package com.tibco.ep.security.crypto;

/**
 * Config for the {@link MemoryMasterSecretRetriever}.
 * 
 */
public interface MemoryMasterSecretRetrieverConfig extends MasterSecretRetrieverConfig {

  /**
   * Expected to be 16 bytes; the retriever copies it during init.
   */
  public byte[] getSecret();

}
