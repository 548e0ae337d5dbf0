package com.tibco.ep.security.crypto;

/**
 * Interface for an implementation of a provider for information about a master
 * secret retriever. Loaded via ServiceLoader. It's assumed the bindings between
 * config and implementation are one to one (i.e. not overlapping).
 * 
 */
public interface MasterSecretRetrieverInfoProvider {

  /**
   * Returns the interface class implemented by a retriever configuration for
   * this retriever type.
   * 
   * @return the configuration interface.
   */
  public Class<? extends MasterSecretRetrieverConfig> getRetrieverConfigInterface();

  /**
   * Returns the retriever implementation for the retriever configured by
   * {@link #getRetrieverConfigInterface()}.
   * 
   * @return the implementation.
   */
  public Class<? extends MasterSecretRetriever> getRetrieverImplClass();

}
