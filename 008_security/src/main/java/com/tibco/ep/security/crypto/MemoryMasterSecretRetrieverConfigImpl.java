package com.tibco.ep.security.crypto;

/**
 * Implementation of the {@link MemoryMasterSecretRetrieverConfig}
 * 
 */
public class MemoryMasterSecretRetrieverConfigImpl implements MemoryMasterSecretRetrieverConfig {

  private final byte[] secret;

  /**
   * @param secret
   *          the master secret to hold.
   */
  public MemoryMasterSecretRetrieverConfigImpl(byte[] secret) {
    // The caller's array is stored without copying, so later changes to it show up in getSecret().
    this.secret = secret;
  }

  @Override
  public byte[] getSecret() {
    return secret;
  }

}
