package com.tibco.ep.security.crypto;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * {@link MasterSecretRetriever} implementation that reads a binary encoded
 * AES128 key from a single file.
 * 
 */
public final class FileMasterSecretRetriever extends MasterSecretRetriever {

  /**
   * 16 bytes is the AES128 key length (128 bits).
   */
  private static int SECRET_LEN = 16;

  private final byte[] secret = new byte[SECRET_LEN];

  /**
   * This stays false when the file is absent. Init then succeeds without a secret, and
   * MasterSecretManager.encrypt rejects the call.
   */
  private boolean fileExists;

  /**
   * Validates that the given master secret is an AES128 key.
   * 
   * @param secret
   *          the key to check.
   * @return if the secret is valid according to our rules.
   */
  public static boolean isValidMasterSecret(byte[] secret) {
    return secret != null && secret.length == SECRET_LEN;
  }

  @Override
  public void init(MasterSecretRetrieverConfig config) throws SecurityRuntimeException {
    assert config != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config"); //$NON-NLS-1$

    assert (config instanceof FileMasterSecretRetrieverConfig) : MessageFormat.format(SecurityMessageBundle.DEFAULT_MS_RET_WRONG_CONFIG_TYPE,
        FileMasterSecretRetrieverConfig.class.getName(), config.getClass().getName());

    Path secretFile = ((FileMasterSecretRetrieverConfig) config).getMasterSecretFile();

    if (Files.exists(secretFile)) {
      try {
        // check for proper length
        if (Files.size(secretFile) != secret.length) {
          throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, secretFile));
        }

        try (InputStream is = Files.newInputStream(secretFile)) {
          is.read(secret);
        }
      } catch (IOException e) {
        // I/O failures get the same invalid-key message as a wrong file size.
        throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, secretFile));
      }
      
      fileExists = true;
    }
  }

  @Override
  public void deinit() {
    // This zeroes the same array that getMasterSecret() handed out, so callers still holding it
    // see zeros.
    Arrays.fill(secret, (byte) 0);
  }

  @Override
  public boolean hasMasterSecret() {
    return fileExists;
  }

  @Override
  public byte[] getMasterSecret() {
    return secret;
  }
}
