package com.tibco.ep.security.crypto;

import com.tibco.ep.security.SecurityRuntimeException;

/**
 * Abstraction around the retrieval of the master secret. The retrieved secret
 * must be an AES128 base intended for use with {@link SDCrypto}.
 * 
 */
public abstract class MasterSecretRetriever {

  /**
   * Initializes this retriever.
   * 
   * <p>
   * The implementing class should assume that this method will be called after a
   * zero-parameter constructor.
   * </p>
   * 
   * @param config
   *          the config, an instance of an type associated with this retriver
   *          via {@link MasterSecretRetrieverConfig}.
   * @throws SecurityRuntimeException
   *           if there is a problem initializing.
   */
  public void init(MasterSecretRetrieverConfig config) throws SecurityRuntimeException {
  }

  /**
   * Deinitializes this retriever, cleaning up any resources, including the master
   * secret.
   */
  public void deinit() {
  }

  /**
   * Indicator if this retriever has a master secret.
   * 
   * <p>
   * It is safe to assume that this method will only be called after
   * {@link #init(MasterSecretRetrieverConfig)}.
   * </p>
   * 
   * @return if this retriever has the secret.
   */
  public abstract boolean hasMasterSecret();

  /**
   * Accessor for the secret itself.
   * 
   * <p>
   * It is safe to assume that this method will only be called after
   * {@link #init(MasterSecretRetrieverConfig)}.
   * </p>
   * 
   * <p>
   * This returns a direct reference; callers must discard this after calling
   * {@link #deinit()}.
   * </p>
   * 
   * @return the master secret.
   * @throws SecurityRuntimeException
   *           if there is a problem accessing the secret.
   */
  public abstract byte[] getMasterSecret() throws SecurityRuntimeException;

}
