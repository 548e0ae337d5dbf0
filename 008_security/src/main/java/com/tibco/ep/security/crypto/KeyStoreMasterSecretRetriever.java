/*
 * Loads a 16-byte master secret from the key store named by a KeyStoreMasterSecretRetrieverConfig
 * and keeps it in a fixed array that getMasterSecret hands out directly. init must run before the
 * secret is read, and deinit zeroes that same array in place, so any reference obtained earlier
 * sees only zeros afterwards.
 */
package com.tibco.ep.security.crypto;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * {@link MasterSecretRetriever} implementation that reads the byte[] array from
 * a key store.
 * 
 */
public final class KeyStoreMasterSecretRetriever extends MasterSecretRetriever {

  private static int SECRET_LEN = 16;

  private final byte[] secret = new byte[SECRET_LEN];

  /**
   * Creates a new, uninitialized retriever.
   * 
   */
  public KeyStoreMasterSecretRetriever() {
  }

  @Override
  public void init(MasterSecretRetrieverConfig config) throws SecurityRuntimeException {
    assert config != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config"); //$NON-NLS-1$
    assert (config instanceof KeyStoreMasterSecretRetrieverConfig) : MessageFormat.format(SecurityMessageBundle.DEFAULT_MS_RET_WRONG_CONFIG_TYPE,
        KeyStoreMasterSecretRetrieverConfig.class.getName(), config.getClass().getName());

    Path keyStorePath = ((KeyStoreMasterSecretRetrieverConfig) config).getKeyStoreFile();
    char[] password = ((KeyStoreMasterSecretRetrieverConfig) config).getKeyStorePassword();

    byte[] decodedKey;
    try {
      // The encoded form of the loaded key must be exactly 16 bytes; a 32-byte key, for example,
      // is rejected before anything is copied into the secret.
      decodedKey = new SDCrypto().loadMasterSecret(keyStorePath, password).getEncoded();

      if (decodedKey.length != secret.length) {
        throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, keyStorePath));
      }
      System.arraycopy(decodedKey, 0, secret, 0, decodedKey.length);
    } catch (SecurityRuntimeException | IOException e) {
      throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.KEY_STORE_MS_RET_INVALID_KEY_STORE, keyStorePath), e);
    }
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
