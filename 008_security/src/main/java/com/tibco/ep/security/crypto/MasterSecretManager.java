package com.tibco.ep.security.crypto;

import com.tibco.ep.dtm.logging.InternalErrorException;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Primary deck for accessing the master secret.
 * 
 */
public class MasterSecretManager {

  private static final Charset UTF_8 = Charset.forName("UTF-8"); //$NON-NLS-1$

  /**
   * Created lazily by getInstance() and replaced only through clearInstance() or
   * restoreInstance().
   */
  private static MasterSecretManager instance;

  /**
   * Removes the instance returned by {@link #getInstance()}, so that it is
   * rebuilt on the next call. <b>For testing use only.</b>
   * 
   * <p>
   * If the instance was already initialized, it is deinitialized.
   * </p>
   * 
   * @return the old value.
   */
  public static MasterSecretManager clearInstance() {
    // The old instance is deinitialized before it is dropped, so its secret is zeroed. The
    // returned object is uninitialized and can be initialized again.
    MasterSecretManager prev = instance;
    if (prev != null) {
      prev.deinit();
    }
    instance = null;
    return prev;
  }

  /**
   * Replaces the current instance, deinitializing it if present.
   * 
   * @param toRestore
   *          the instance to restore.
   */
  public static void restoreInstance(MasterSecretManager toRestore) {
    // If toRestore is the current instance, it is deinitialized as well.
    if (instance != null) {
      instance.deinit();
    }
    instance = toRestore;
  }

  /**
   * Returns the instance of the master secret manager, constructing it if needed.
   */
  public static synchronized MasterSecretManager getInstance() {
    if (instance == null) {
      instance = new MasterSecretManager();
      // Provider bindings load once, when the instance is first created. Managers built through
      // the package constructor start with no bindings until addRetrieverBinding is called.
      for (MasterSecretRetrieverInfoProvider prov : ServiceLoader.load(MasterSecretRetrieverInfoProvider.class)) {
        instance.configClassBindings.put(prov.getRetrieverConfigInterface(), prov.getRetrieverImplClass());
      }
    }
    return instance;
  }

  private MasterSecretRetriever retriever;

  private SDCrypto decrypter;

  private final Map<Class<? extends MasterSecretRetrieverConfig>, Class<? extends MasterSecretRetriever>> configClassBindings = new HashMap<Class<? extends MasterSecretRetrieverConfig>, Class<? extends MasterSecretRetriever>>();

  MasterSecretManager() {
  }

  /**
   * Adds a binding between a retriever config and retriever impl. Typically
   * required only for test code.
   * 
   * @param retrieverConfigClass
   *          the retriever config class.
   * @param retrieverImplementationClass
   *          the implementation class.
   */
  void addRetrieverBinding(Class<? extends MasterSecretRetrieverConfig> retrieverConfigClass,
      Class<? extends MasterSecretRetriever> retrieverImplementationClass) {
    assert retrieverConfigClass != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "retrieverConfigClass"); //$NON-NLS-1$
    assert retrieverImplementationClass != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE,
        "retrieverImplementationClass"); //$NON-NLS-1$

    synchronized (this.configClassBindings) {
      this.configClassBindings.put(retrieverConfigClass, retrieverImplementationClass);
    }
  }

  /**
   * @return if init() has been called successfully.
   */
  public boolean isInitialized() {
    return retriever != null;
  }

  /**
   * Initializes the retriever and activates the manager.
   * 
   * @param config
   *          the config object to pass to the retriever.
   * @throws SecurityRuntimeException
   *           if the retriever is already initialized or if the retriever init
   *           fails.
   */
  public void init(MasterSecretRetrieverConfig config) throws SecurityRuntimeException {
    assert config != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config"); //$NON-NLS-1$

    if (retriever != null) {
      throw new SecurityRuntimeException(SecurityMessageBundle.MS_MGR_ALREADY_INITIALIZED);
    }

    Class<? extends MasterSecretRetriever> retrieverClass = null;
    MasterSecretRetriever created;
    // Every binding whose interface the config implements is checked. With overlapping bindings,
    // the last match in HashMap iteration order wins, which is why providers are assumed one to
    // one.
    for (Map.Entry<Class<? extends MasterSecretRetrieverConfig>, Class<? extends MasterSecretRetriever>> ent : configClassBindings.entrySet()) {
      if (ent.getKey().isAssignableFrom(config.getClass())) {
        retrieverClass = ent.getValue();
      }
    }

    try {
      if (retrieverClass == null) {
        throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.MS_MGR_NO_RETRIEVER, config.getClass().getName()));
      }

      // The retriever class needs an accessible no-argument constructor. Both a failed
      // instantiation and a missing binding surface as MS_RET_INIT_ERROR with the cause attached.
      created = retrieverClass.newInstance();
    } catch (InstantiationException | IllegalAccessException | SecurityRuntimeException e) {
      throw new SecurityRuntimeException(SecurityMessageBundle.MS_RET_INIT_ERROR, e);
    }

    // stored only once its init succeeds, so a failed init leaves the manager uninitialized
    created.init(config);
    retriever = created;
    decrypter = new SDCrypto();
  }

  /**
   * This is a no-op when not initialized. After it runs, init can be called again.
   */
  public void deinit() {
    if (retriever != null) {
      retriever.deinit();
      retriever = null;
      decrypter = null;
    }
  }

  /**
   * Encrypts the array of bytes using the master secret.
   *
   * @param toEncrypt
   *          the byte array to encrypt.
   * @return the encrypted data encoded in a safe text format.
   * @throws SecurityRuntimeException
   *           if the manager is not initialized, no master secret is present,
   *           or there is a problem accessing the master secret.
   */
  public String encrypt(byte[] toEncrypt) throws SecurityRuntimeException {
    if (retriever == null) {
      throw new SecurityRuntimeException(SecurityMessageBundle.MS_MGR_NOT_INITIALIZED);
    }
    // A retriever can initialize without a secret, for example a file retriever whose file is
    // absent.
    if (!retriever.hasMasterSecret()) {
      throw new SecurityRuntimeException(SecurityMessageBundle.MS_MGR_NO_MASTER_SECRET);
    }

    try {
      return decrypter.encrypt(retriever.getMasterSecret(), toEncrypt);
    } catch (InvalidKeyException e) {
      // The retrievers only hand out 16-byte keys, so a rejected key is treated as an internal
      // error.
      throw new InternalErrorException(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, e);
    }
  }

  /**
   * Returns the unencrypted data from the given input where those input strings
   * had encrypted, if the data is encrypted, otherwise the input.
   * 
   * @param toDecrypt
   *          the data to decrypt.
   * @return the decrypted data.
   * @throws SecurityRuntimeException
   *           if any errors occur, such as the manager not being initialized or
   *           there is a problem accessing the master secret.
   */
  public String decryptIfNeeded(String toDecrypt) throws SecurityRuntimeException {
    assert toDecrypt != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "toDecrypt"); //$NON-NLS-1$

    // legacy strings are decrypted without a master secret
    if (SDCrypto.isLegacyEncrypted(toDecrypt)) {
      // Legacy input needs no master secret, so it decrypts even before init() or after deinit();
      // the decrypter is created on demand.
      if (decrypter == null) {
        decrypter = new SDCrypto();
      }
      try {
        // Decrypted bytes are always interpreted as UTF-8.
        return new String(decrypter.decrypt(null, toDecrypt), UTF_8);
      } catch (InvalidKeyException e) {
        throw new InternalErrorException(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, e);
      }
    } else if (SDCrypto.isCurrentEncrypted(toDecrypt)) {
      if (retriever == null) {
        throw new SecurityRuntimeException(SecurityMessageBundle.MS_MGR_NOT_INITIALIZED);
      }
      if (!retriever.hasMasterSecret()) {
        throw new SecurityRuntimeException(SecurityMessageBundle.MS_MGR_NO_MASTER_SECRET);
      }
      try {
        return new String(decrypter.decrypt(retriever.getMasterSecret(), toDecrypt), UTF_8);
      } catch (InvalidKeyException e) {
        throw new InternalErrorException(SecurityMessageBundle.SD_CRYPTO_DECRYPT_INVALID_KEY, e);
      }
    } else {
      // Unmarked input passes through unchanged, so plaintext values are accepted as is.
      return toDecrypt;
    }
  }

  /**
   * Returns the unencrypted data from the given string, where the data <b>must
   * be known to be of either form</b> legacy or current. If the assumption
   * fails, it's possible that the input may be treated as the wrong type.
   * 
   * <p>
   * This exists to allow decrypting strings that need to be handled as known
   * types rather than last minute determined types.
   * </p>
   * 
   * @param toDecrypt
   *          the data to decrypt.
   * @return the decrypted data.
   * @throws SecurityRuntimeException
   *           if any errors occur, such as the manager not being initialized or
   *           there is a problem accessing the master secret.
   */
  public String decryptKnownCurrentOrLegacy(String toDecrypt) throws SecurityRuntimeException {
    assert toDecrypt != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "toDecrypt"); //$NON-NLS-1$

    // Input that already carries a marker takes the normal detection path.
    if (SDCrypto.isLegacyEncrypted(toDecrypt) || SDCrypto.isCurrentEncrypted(toDecrypt)) {
      return decryptIfNeeded(toDecrypt);
    } else {
      // unmarked input gets the prefix so it is treated as encrypted
      return decryptIfNeeded("#!" + toDecrypt); //$NON-NLS-1$
    }
  }
}
