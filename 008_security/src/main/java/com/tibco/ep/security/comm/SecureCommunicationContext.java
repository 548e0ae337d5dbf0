package com.tibco.ep.security.comm;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Used for creating secure client and server connections. Secure communication contexts are
 * created using {@linkplain com.tibco.ep.security.comm.SecureCommunicationContextFactory
 * SecureCommunicationContextFactory}.
 */
final class SecureCommunicationContext extends SSLContext
{
    private final SecureCommunicationContextSPI contextSPI;

    SecureCommunicationContext(final SecureCommunicationContextSPI contextSPI)
    {
        // SSLContext's protected constructor takes the SPI, provider and protocol. All three come
        // from the same SPI, so the context reports what the SPI reports.
        super(contextSPI, contextSPI.getProvider(), contextSPI.getProtocol());
        this.contextSPI = contextSPI;
    }

	/**
	 * Get a SSL socket factory for use with a socket.
	 * @param endpointIdentificationAlgorithm The endpoint identification algorithm to apply, if defined.
	 * @return An SSL socket factory.
	 * @throws IllegalStateException if the socket factory can't be provided
	 */
	SSLSocketFactory getSocketFactory(String endpointIdentificationAlgorithm)
		throws IllegalStateException
	{
		// This calls the SPI directly, because the standard getSocketFactory() takes no endpoint
		// identification argument.
		return contextSPI.engineGetSocketFactory(endpointIdentificationAlgorithm);
	}
}
