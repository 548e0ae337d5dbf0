/*
 * encrypt draws a fresh IV for each value, runs AES/GCM and packs the IV, then the cipher text,
 * behind the prefix. decrypt undoes the packing, taking the first 12 bytes as IV and the rest, tag
 * included, as input. Both go through run, which builds a new Cipher per call, so only the
 * SecureRandom is kept between calls. Crypto failures other than a bad key come out as
 * SecurityRuntimeException.
 */
package com.tibco.ep.security.crypto;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of configuration values with the AES master secret. An encrypted value is "#!"
 * followed by the Base64 of a random 12-byte IV and the AES/GCM cipher text. This build knows no
 * legacy (pre-master-secret) format, so no value is taken as legacy encrypted.
 */
final class SDCrypto {

  private static final String CURRENT_PREFIX = "#!"; //$NON-NLS-1$
  private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$
  private static final int IV_LEN = 12;
  /**
   * GCM appends a tag of this many bits, 16 bytes, to each cipher text, and decryption checks it.
   */
  private static final int TAG_BITS = 128;

  private final SecureRandom random = new SecureRandom();

  static boolean isCurrentEncrypted(String value) {
    return value.startsWith(CURRENT_PREFIX);
  }

  static boolean isLegacyEncrypted(String value) {
    return false;
  }

  /**
   * Example: 5 bytes of plain text give 21 bytes of cipher text with tag, 33 bytes with the IV, 44
   * Base64 characters, and 46 characters with the prefix; the random IV makes each result differ
   * even for equal input.
   */
  String encrypt(byte[] key, byte[] toEncrypt) throws InvalidKeyException, SecurityRuntimeException {
    byte[] iv = new byte[IV_LEN];
    random.nextBytes(iv);
    byte[] cipherText = run(Cipher.ENCRYPT_MODE, key, iv, toEncrypt, 0, toEncrypt.length);
    return CURRENT_PREFIX + Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LEN + cipherText.length).put(iv).put(cipherText).array());
  }

  /**
   * The prefix is skipped without being checked, so callers test isCurrentEncrypted first.
   */
  byte[] decrypt(byte[] key, String toDecrypt) throws InvalidKeyException, SecurityRuntimeException {
    if (key == null) {
      throw new InvalidKeyException(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY);
    }
    byte[] data;
    try {
      data = Base64.getDecoder().decode(toDecrypt.substring(CURRENT_PREFIX.length()));
    } catch (IllegalArgumentException e) {
      throw new SecurityRuntimeException(SecurityMessageBundle.SD_CRYPTO_INTERNAL_ERROR, e);
    }
    // Input of at least 12 bytes but without a whole valid tag passes this check and fails instead
    // in doFinal, which run reports as an internal error.
    if (data.length < IV_LEN) {
      throw new SecurityRuntimeException(SecurityMessageBundle.SD_CRYPTO_INTERNAL_ERROR);
    }
    return run(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LEN), data, IV_LEN, data.length - IV_LEN);
  }

  /**
   * Reads the master secret from a key store (PKCS12, JCEKS or JKS): its first secret key entry,
   * protected by the store password.
   */
  Key loadMasterSecret(Path keyStorePath, char[] password) throws SecurityRuntimeException, IOException {
    if (password == null || password.length == 0) {
      throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SD_CRYPTO_EMPTY_STORE_PASSWORD, keyStorePath));
    }
    try {
      KeyStore keyStore = KeyStore.getInstance(keyStorePath.toFile(), password);
      // The first secret key entry in alias order is used; entries of other kinds are skipped.
      for (String alias : Collections.list(keyStore.aliases())) {
        if (keyStore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {
          return keyStore.getKey(alias, password);
        }
      }
    } catch (GeneralSecurityException e) {
      throw new SecurityRuntimeException(SecurityMessageBundle.SD_CRYPTO_INTERNAL_ERROR, e);
    }
    // Reached when the store holds no secret key entry; an IOException from reading the store
    // passes out unchanged.
    throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, keyStorePath));
  }

  private static byte[] run(int mode, byte[] key, byte[] iv, byte[] input, int offset, int length)
      throws InvalidKeyException, SecurityRuntimeException {
    try {
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv)); //$NON-NLS-1$
      return cipher.doFinal(input, offset, length);
    } catch (InvalidKeyException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new SecurityRuntimeException(SecurityMessageBundle.SD_CRYPTO_INTERNAL_ERROR, e);
    }
  }
}
