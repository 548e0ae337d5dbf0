package com.tibco.ep.security.comm;

/**
 * Client-side secure communication configuration. Used by the
 * {@linkplain com.tibco.ep.security.comm.SecureCommunicationContextFactory
 * SecureCommunicationContextFactory} class along with either the
 * {@linkplain com.tibco.ep.security.comm.SecureCommunicationConfigRegistry
 * SecureCommunicationConfigRegistry} or any implementation of the
 * {@linkplain com.tibco.ep.security.comm.SecureCommunicationConfig SecureCommunicationConfig}
 * interface.
 */
public interface SecureCommunicationClientConfig extends SecureCommunicationConfig
{
	// No new methods.
}
