package com.tibco.ep.security.comm;

/**
 * Specifies properties of a secure communication stream. This includes the SSL/TLS truststore and keystore
 * properties, protocol properties, and other SSL/TLS properties.
 */
public interface SecureCommunicationConfig
{
    /** The <code>JKS</code> store type value. */
    static final String DEFAULT_STORE_TYPE = "JKS";
	
	/**
	 * Returns the name of the connection-specific secure communication configuration.
	 * @return The name of this secure communication configuration.
	 */
	String getName();

	/**
	 * Returns the path and filename of the truststore that contains a trust entry enabling the system to trust
	 * the certificate of the external system to which it is connecting.
	 * @return The file path for the truststore to use.
	 */
	String getTrustStore();

	/**
	 * Returns the password protecting access to the truststore specified in {@link #getTrustStore()}.
	 * @return The password for the truststore specified in {@link #getTrustStore()}.
	 */
	String getTrustStorePassword();

	/**
	 * Returns the type of truststore so that the system can create an internal representation.
	 * @return The type for the truststore specified in {@link #getTrustStore()}.
	 */
	String getTrustStoreType();

	/**
	 * Returns the path and filename of the system's own keystore that the system will use when providing
	 * its certificate to the external system to which it is connecting.
	 * @return The file path for the keystore to use.
	 */
	String getKeyStore();

	/**
	 * Returns the password protecting access to the keystore specified in {@link #getKeyStore()}.
	 * @return The password for the keystore specified in {@link #getKeyStore()}.
	 */
	String getKeyStorePassword();

	/**
	 * Returns the type of keystore so that the system can create an internal representation.
	 * @return The type for the keystore specified in {@link #getKeyStore()}.
	 */
	String getKeyStoreType();

	/**
	 * Returns the password for the specific certificate entry within the keystore specified in
	 * {@link #getKeyStore()}.
	 * @return The password for the private key specified in {@link #getKeyStore()}.
	 */
	String getKeyPassword();

	/**
	 * Returns {@code true} if the local system should require client (or peer) authentication, and {@code false} 
	 * otherwise.
	 * @return {@code true} if this context should require client authentication, and {@code false} otherwise.
	 */
	boolean isRequireClientAuthentication();

	/**
	 * An included list of cipher suites to use in the communication. These should be in Java format.
	 * @return The included cipher suites, or <code>null</code> if none have been set.
	 */
	String[] getIncludedCipherSuites();

	/**
	 * An exclusion list of cipher suites expressed as regular expressions.
	 * @return The excluded cipher suite patterns, or <code>null</code> if none have been set.
	 */
	String[] getExcludedCipherSuitePatterns();

	/**
	 * An included list of protocols to use in the communication. These should be in Java format.
	 * @return The included protocols, or <code>null</code> if none have been set.
	 */
	String[] getIncludedProtocols();

	/**
	 * An exclusion list of protocol patterns expressed as regular expressions.
	 * @return The excluded protocol patterns, or <code>null</code> if none have been set.
	 */
	@Deprecated
	String[] getExcludedProtocolPatterns();
}
