/*
 * Holds a 16-byte test master secret copied out of a MemoryMasterSecretRetrieverConfig, so later
 * changes to the config's array do not reach it; getMasterSecret returns the internal array
 * itself, which deinit zeroes in place.
 */
package com.tibco.ep.security.crypto;

import com.tibco.ep.security.SecurityMessageBundle;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * A master secret retriever implementation that holds the secret in memory. This
 * is intended for unit tests.
 * 
 */
public final class MemoryMasterSecretRetriever extends MasterSecretRetriever {

  private final byte[] secret = new byte[16];

  @Override
  public void init(MasterSecretRetrieverConfig config) {
    assert config != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config"); //$NON-NLS-1$

    assert (config instanceof MemoryMasterSecretRetrieverConfig) : 
      "invalid test retriever config type " + config.getClass().getName(); //$NON-NLS-1$

    // This length check runs only with assertions enabled; without it, a shorter source array
    // makes the copy throw, while a longer one has only its first 16 bytes copied.
    assert ((MemoryMasterSecretRetrieverConfig) config).getSecret().length == secret.length : 
      "invalid key length"; //$NON-NLS-1$

    System.arraycopy(((MemoryMasterSecretRetrieverConfig) config).getSecret(), 0, secret, 0, secret.length);
  }

  @Override
  public void deinit() {
    Arrays.fill(secret, (byte) 0);
  }

  @Override
  public boolean hasMasterSecret() {
    return true;
  }

  @Override
  public byte[] getMasterSecret() {
    return secret;
  }

}
