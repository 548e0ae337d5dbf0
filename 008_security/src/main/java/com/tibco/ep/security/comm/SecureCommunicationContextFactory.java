package com.tibco.ep.security.comm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.text.MessageFormat;

/**
 * Creates secure communication contexts from a secure communication configuration.
 * <p>See the <code>com.tibco.ep.security.comm.SecureCommunicationConfigRegistry</code> class for storing
 * configurations by name.
 */
public final class SecureCommunicationContextFactory
{
	/**
	 * Creates a new secure communication context for creating TLS connections.
	 * @param secureCommConfig The configuration used for creating 
	 * TLS connections. Should not be <code>null</code>.
	 * @return A new secure communication context.
	 * @throws SecurityRuntimeException If the secure communication context can't be created
	 */
	public static SecureCommunicationContext createSSLContext(SecureCommunicationConfig secureCommConfig)
			throws SecurityRuntimeException
	{
		// This is only checked when assertions are enabled. Without them a null reaches the SPI
		// constructor.
		assert (secureCommConfig != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig");

		// Each call builds a new SPI and a new context. Nothing is cached between calls.
		return new SecureCommunicationContext(new SecureCommunicationContextSPI(secureCommConfig));
	}
}
