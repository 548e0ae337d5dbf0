package com.tibco.ep.security.crypto;

import java.nio.file.Path;

/**
 * Config interface for the {@link FileMasterSecretRetriever}.
 * 
 */
public interface FileMasterSecretRetrieverConfig extends MasterSecretRetrieverConfig {

  /**
   * Path to the file containing the AES128 bytes used as the master secret.
   * 
   * @return path.
   */
  public Path getMasterSecretFile();

}
