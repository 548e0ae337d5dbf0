package com.tibco.ep.security.crypto;

import java.nio.file.Path;

/**
 * Config for the KeyStoreMasterSecretRetriever.
 * 
 */
public interface KeyStoreMasterSecretRetrieverConfig extends MasterSecretRetrieverConfig {
  
  /**
   * Path to the key store containing the master secret.
   * 
   * @return path.
   */
  public Path getKeyStoreFile();

  /**
   * Password for the key store.
   * 
   * @return password.
   */
  public char[] getKeyStorePassword();

}
