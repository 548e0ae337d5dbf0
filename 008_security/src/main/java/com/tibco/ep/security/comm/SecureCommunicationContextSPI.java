/*
 * Builds a TLS context from a secure-communication configuration and wraps a JSSE SSLContext, so
 * that every socket factory, server socket factory and engine it hands out carries the configured
 * protocols, cipher suites and client-authentication setting. The constructor loads the trust
 * store and key store the configuration kind requires, initialises the wrapped context and records
 * what the platform supports. It then derives the configured parameters through generateSSLParams
 * and generateList. Those parameters are fixed after construction and shared by the socket
 * factories, while the default and supported parameter getters return fresh copies.
 */
package com.tibco.ep.security.comm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.crypto.MasterSecretManager;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SecureCommunicationContextSPI extends SSLContextSpi {

	static final String DEFAULT_SSL_PROTOCOL = "TLSv1.2";
	
	private static Logger DEBUG_LOGGER = LoggerFactory.getLogger(SecureCommunicationContextSPI.class);

	/**
	 * Each pattern must match the whole suite name. The list applies only when the configuration
	 * gives no explicit cipher suites and its exclude patterns are null.
	 */
	static String[] DEFAULT_EXCLUDED_CIPHER_SUITE_PATTERNS =  new String[]{
		"^SSL_.*$",
		"^.*DH_.*$",
		"^.*KRB5.*$",
		"^.*NULL.*$",
		"^.*anon.*$",
		"^.*DES.*$",
		"^.*MD5$",
		"^.*DSS.*$",
		// excludes every TLS_RSA suite except those containing _WITH_AES_128_CBC_SHA
		"^TLS_RSA(?:(?!_WITH_AES_128_CBC_SHA).)*$"
	};
	/**
	 * Used as the candidate protocols only when the configuration's included protocols are null;
	 * an empty included array falls back to the wrapped context's own defaults instead.
	 */
	static String[] DEFAULT_INCLUDED_PROTOCOLS = new String[]{"TLSv1.1","TLSv1.2"};
	/**
	 * Empty, so unless the configuration supplies exclude patterns no candidate protocol is
	 * removed.
	 */
	static String[] DEFAULT_EXCLUDED_PROTOCOL_PATTERNS = new String[]{};
	
	/** parameters applied to all SSL engines and sockets from the configuration */
	private final SSLParameters configuredSSLParams;
	/** parameters actually supported by the SSL context */
	private final SSLParameters supportedSSLParameters;
	private final SSLContext sslContext;
	
	SecureCommunicationContextSPI(
			SecureCommunicationConfig secureCommConfig)
			throws SecurityRuntimeException {
		assert secureCommConfig != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig"); //$NON-NLS-1$
		try {
			
			// A client needs a trust store to verify the server, and a server needs a key store to
			// present its certificate. With client authentication required, both stores are loaded
			// whatever the configuration kind, since each side must then both present and verify a
			// certificate.
			boolean requireTrustStoreConfig =
				secureCommConfig instanceof SecureCommunicationClientConfig ||
				secureCommConfig.isRequireClientAuthentication();
			boolean requireKeyStoreConfig = 
				secureCommConfig instanceof SecureCommunicationServerConfig ||
				secureCommConfig.isRequireClientAuthentication();
			
			// These checks run only with assertions enabled; otherwise a missing value fails later
			// while the store is loaded and is wrapped by the catch below.
			if (requireTrustStoreConfig) {
				assert secureCommConfig.getTrustStoreType() != null
						: MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig.trustStoreType"); //$NON-NLS-1$
				assert secureCommConfig.getTrustStorePassword() != null
						: MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig.trustStorePassword"); //$NON-NLS-1$
				assert secureCommConfig.getTrustStore() != null
						: MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig.trustStore"); //$NON-NLS-1$
			}
						
			if (requireKeyStoreConfig) {
				assert secureCommConfig.getKeyStoreType() != null
						: MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig.keyStoreType"); //$NON-NLS-1$
				assert secureCommConfig.getKeyStorePassword() != null
						: MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig.keyStorePassword"); //$NON-NLS-1$
				assert secureCommConfig.getKeyStore() != null
						: MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig.keyStore"); //$NON-NLS-1$
			}
			
			DEBUG_LOGGER.debug("creating secure communication SPI for configuration {}, type {}", //$NON-NLS-1$
					secureCommConfig.getName(), secureCommConfig.getClass().getSimpleName());

			DEBUG_LOGGER.debug("key store: {}", secureCommConfig.getKeyStore()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("key store type: {}", secureCommConfig.getKeyStoreType()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("trust store: {}", secureCommConfig.getTrustStore()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("trust store type: {}", secureCommConfig.getTrustStoreType()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("require client authentication: {}", secureCommConfig.isRequireClientAuthentication()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("include cipher suites: {}", //$NON-NLS-1$
					secureCommConfig.getIncludedCipherSuites() == null ? "none" : Arrays.asList(secureCommConfig.getIncludedCipherSuites()).toString()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("exclude cipher suite patterns: {}", //$NON-NLS-1$
					secureCommConfig.getExcludedCipherSuitePatterns() == null ? "none" : Arrays.asList(secureCommConfig.getExcludedCipherSuitePatterns()).toString()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("include protocols: {}", //$NON-NLS-1$
					secureCommConfig.getIncludedProtocols() == null ? "none" : Arrays.asList(secureCommConfig.getIncludedProtocols()).toString()); //$NON-NLS-1$
			DEBUG_LOGGER.debug("exclude protocol patterns (deprecated): {}", //$NON-NLS-1$
					secureCommConfig.getExcludedProtocolPatterns() == null ? "none" : Arrays.asList(secureCommConfig.getExcludedProtocolPatterns()).toString()); //$NON-NLS-1$
			
			// Left null when no trust store is required, in which case SSLContext.init falls back
			// to the trust managers of the installed providers.
			TrustManager[] trustManagers = null;
			if (requireTrustStoreConfig) {
				
				KeyStore ts = KeyStore.getInstance(secureCommConfig.getTrustStoreType());
				try (FileInputStream fis = new FileInputStream(secureCommConfig.getTrustStore())) {
					// The stored password may be encrypted, so it is decrypted just before
					// loading, and the char copy is overwritten with 'X' once the store has been
					// read.
					char[] pass = MasterSecretManager.getInstance().decryptIfNeeded(secureCommConfig.getTrustStorePassword()).toCharArray();
					ts.load(fis, pass);
					Arrays.fill(pass, 'X');
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ts);
				trustManagers = tmf.getTrustManagers();
			}
			
			KeyManager[] keyManagers = null;
			if (requireKeyStoreConfig) {
				
				KeyStore ks = KeyStore.getInstance(secureCommConfig.getKeyStoreType());

				try (FileInputStream fis = new FileInputStream(secureCommConfig.getKeyStore())) {
					char[] pass = MasterSecretManager.getInstance().decryptIfNeeded(secureCommConfig.getKeyStorePassword()).toCharArray();
					ks.load(fis, pass);
					Arrays.fill(pass, 'X');
				}

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The key password recovers the private keys; when the configuration gives none,
				// the key store password is used for this as well.
				char[] useKeyPassword = null;
				if (secureCommConfig.getKeyPassword() != null) {
					useKeyPassword = MasterSecretManager.getInstance().decryptIfNeeded(secureCommConfig.getKeyPassword()).toCharArray();
				} else {
					useKeyPassword = MasterSecretManager.getInstance().decryptIfNeeded(secureCommConfig.getKeyStorePassword()).toCharArray();
				}
				kmf.init(ks, useKeyPassword);
				Arrays.fill(useKeyPassword, 'X');

				keyManagers = kmf.getKeyManagers();
			}
			
			DEBUG_LOGGER.debug("creating delegated SSL context"); //$NON-NLS-1$
			// sslContext must be assigned before engineInit runs, because engineInit initialises
			// it. The fixed TLSv1.2 name only selects the context; the protocols actually enabled
			// come from generateSSLParams.
			sslContext = SSLContext.getInstance(DEFAULT_SSL_PROTOCOL); 
			engineInit(keyManagers, trustManagers, new SecureRandom());
			
			DEBUG_LOGGER.debug("finding supported SSL parameters"); //$NON-NLS-1$
			// This unconnected socket is created only to read the full lists of supported cipher
			// suites and protocols.
			Socket s = sslContext.getSocketFactory().createSocket();
			this.supportedSSLParameters = new SSLParameters();
			supportedSSLParameters.setCipherSuites(((SSLSocket) s).getSupportedCipherSuites()); 
			supportedSSLParameters.setProtocols(((SSLSocket) s).getSupportedProtocols());
			
			DEBUG_LOGGER.debug("supported cipher suites: " + Arrays.asList(supportedSSLParameters.getCipherSuites())); //$NON-NLS-1$
			DEBUG_LOGGER.debug("supported protocols: " + Arrays.asList(supportedSSLParameters.getProtocols())); //$NON-NLS-1$
			
			// Runs last because it reads the default and supported parameters of the already
			// initialised wrapped context.
			this.configuredSSLParams = generateSSLParams(secureCommConfig, sslContext);
		} catch (Exception e) {
			// Any failure above, including the empty-list errors raised by generateSSLParams,
			// becomes this one exception with the cause attached.
			throw new SecurityRuntimeException(SecurityMessageBundle.CUSTOM_SSL_CONTEXT_CREATE_ERROR, e);
		}
	}

	Provider getProvider() {
		return sslContext.getProvider();
	}
	
	/**
	 * Reports the protocol name the wrapped context was requested with, not the list of enabled
	 * protocols.
	 */
	String getProtocol() {
		return DEFAULT_SSL_PROTOCOL;
	}
	
	SSLContext getWrappedSSLContext() {
		return sslContext;
	}
	
	@Override
	public SSLParameters engineGetDefaultSSLParameters() {
		// A copy lets callers change the returned parameters without touching the configured set
		// shared by the socket factories.
		return copySSLParams(configuredSSLParams);
	}

	@Override
	public SSLParameters engineGetSupportedSSLParameters() {
		return copySSLParams(supportedSSLParameters);
	}

	@Override
	protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom sr)
			throws KeyManagementException {
		DEBUG_LOGGER.debug("initializing delegated SSL context"); //$NON-NLS-1$
		// The constructor calls this once, with the managers built from the stores and a new
		// SecureRandom.
		this.sslContext.init(keyManagers, trustManagers, sr);
	}

	@Override
	protected SSLSessionContext engineGetClientSessionContext() {
		return sslContext.getClientSessionContext();
	}

	@Override
	protected SSLSessionContext engineGetServerSessionContext() {
		return sslContext.getServerSessionContext();
	}

	@Override
	protected SSLServerSocketFactory engineGetServerSocketFactory() {
		// The configured parameters object itself, not a copy, is handed to each server socket
		// factory.
		return new SecureCommunicationServerSocketFactory(sslContext.getServerSocketFactory(),
				configuredSSLParams); 
	}

	@Override
	protected SSLSocketFactory engineGetSocketFactory() {
		return new SecureCommunicationSocketFactory(sslContext.getSocketFactory(),
				configuredSSLParams);
	}
	
	/**
	 * Works on a copy, so an algorithm such as "HTTPS" applies only to sockets from this factory
	 * and not to the shared configured parameters. It overloads rather than overrides, so it is
	 * reached only by a direct call on this class.
	 */
	protected SSLSocketFactory engineGetSocketFactory(String endpointIdentificationAlgorithm) {
		SSLParameters sslParams = copySSLParams(configuredSSLParams);
		sslParams.setEndpointIdentificationAlgorithm(endpointIdentificationAlgorithm);
		return new SecureCommunicationSocketFactory(sslContext.getSocketFactory(), sslParams);
	}

	static SSLParameters copySSLParams(SSLParameters toCopy) {
		SSLParameters sslParams = new SSLParameters();	
		sslParams.setAlgorithmConstraints(toCopy.getAlgorithmConstraints());
		sslParams.setCipherSuites(toCopy.getCipherSuites());
		sslParams.setEndpointIdentificationAlgorithm(toCopy.getEndpointIdentificationAlgorithm());
		sslParams.setProtocols(toCopy.getProtocols());
		sslParams.setServerNames(toCopy.getServerNames());
		sslParams.setSNIMatchers(toCopy.getSNIMatchers());
		sslParams.setUseCipherSuitesOrder(toCopy.getUseCipherSuitesOrder());
		// Need and want are copied with if/else because setting either one on SSLParameters clears
		// the other. For example, with need true and want false, calling setNeedClientAuth(true)
		// and then setWantClientAuth(false) would end with need false.
		if (toCopy.getNeedClientAuth())
			sslParams.setNeedClientAuth(true);
		else if (toCopy.getWantClientAuth())
			sslParams.setWantClientAuth(true);
		return sslParams;
	}
	
	@Override
	protected SSLEngine engineCreateSSLEngine() {
		return configureEngine(sslContext.createSSLEngine());
	}

	@Override
	protected SSLEngine engineCreateSSLEngine(String host, int port) {
		return configureEngine(sslContext.createSSLEngine(host, port));
	}

	private SSLEngine configureEngine(SSLEngine sslEngine) {
		// Only the cipher suites, protocols and need-client-auth flag are applied; other settings,
		// such as endpoint identification, stay as the wrapped engine has them.
		sslEngine.setEnabledCipherSuites(configuredSSLParams.getCipherSuites());
		sslEngine.setEnabledProtocols(configuredSSLParams.getProtocols());
		sslEngine.setNeedClientAuth(configuredSSLParams.getNeedClientAuth());
		return sslEngine;
	}

	private SSLParameters generateSSLParams(
			SecureCommunicationConfig secureCommConfig,
			SSLContext wrappedSSLContext) throws SecurityRuntimeException {

		// Starting from the wrapped context's defaults keeps their other settings; only protocols,
		// cipher suites and need-client-auth are replaced before this object is returned.
		SSLParameters defaultSSLParams = wrappedSSLContext.getDefaultSSLParameters();
		SSLParameters supportedSSLParams = wrappedSSLContext.getSupportedSSLParameters();

		String[] protocols;
		String[] cipherSuites;

		DEBUG_LOGGER.debug("generating configured SSL protocols"); //$NON-NLS-1$
		String[] defaultProtocols;
		// For example, with included protocols null the candidates are TLSv1.1 and TLSv1.2, and
		// with no configured exclude patterns the empty default pattern list keeps both.
		if (secureCommConfig.getIncludedProtocols() == null) {
			defaultProtocols = DEFAULT_INCLUDED_PROTOCOLS;
		} else {
			defaultProtocols = defaultSSLParams.getProtocols();
		}
		protocols = generateList(supportedSSLParams.getProtocols(),
				secureCommConfig.getIncludedProtocols(),
				defaultProtocols,
				secureCommConfig.getExcludedProtocolPatterns(),
				DEFAULT_EXCLUDED_PROTOCOL_PATTERNS);

		// An empty result, for instance when no explicit include is supported or every candidate
		// is excluded, would leave nothing to negotiate, so construction fails instead.
		if (protocols.length == 0) {
			throw new SecurityRuntimeException(MessageFormat.format(
					SecurityMessageBundle.CUSTOM_SOCKET_FACTORY_NO_PROTOCOLS,
					secureCommConfig.getName()));
		}

		DEBUG_LOGGER.debug("generating configured SSL cipher suites"); //$NON-NLS-1$
		// Example with no explicit suites and null exclude patterns: TLS_RSA_WITH_AES_256_CBC_SHA
		// is dropped by the last default pattern, TLS_RSA_WITH_AES_128_CBC_SHA survives, and
		// TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256 is dropped by the DH_ pattern.
		cipherSuites = generateList(supportedSSLParams.getCipherSuites(),
				secureCommConfig.getIncludedCipherSuites(),
				defaultSSLParams.getCipherSuites(),
				secureCommConfig.getExcludedCipherSuitePatterns(),
				DEFAULT_EXCLUDED_CIPHER_SUITE_PATTERNS);

		if (cipherSuites.length == 0) {
			throw new SecurityRuntimeException(MessageFormat.format(
					SecurityMessageBundle.CUSTOM_SOCKET_FACTORY_NO_CIPHER_SUITES,
					secureCommConfig.getName()));
		}

		// configure new configured SSL parameters 
		defaultSSLParams.setProtocols(protocols);
		defaultSSLParams.setCipherSuites(cipherSuites);
		defaultSSLParams.setNeedClientAuth(secureCommConfig.isRequireClientAuthentication());

		return defaultSSLParams;
	}

	/**
	 * Returns a de-duplicated array in first-seen order. With null or empty explicit includes, it
	 * starts from the defaults and removes values that match an exclude pattern: the explicit
	 * patterns when they are non-null (an empty array removes nothing), otherwise the default
	 * patterns. With explicit includes, it keeps only those found in supportedValues, in the given
	 * order, and applies no patterns; supportedValues is not consulted in the default branch.
	 */
	private String[] generateList(String[] supportedValues,
			String[] explicitIncludes, String[] defaultIncludes,
			String[] explicitExcludePatterns, String[] defaultExcludePatterns) {
		
		Set<String> values = new LinkedHashSet<String>();

		if (explicitIncludes == null || explicitIncludes.length == 0) {
						
			for (String value : defaultIncludes) {
				values.add(value);
			}
			DEBUG_LOGGER.debug("no explicit includes, using default values {}", values); //$NON-NLS-1$

			if (explicitExcludePatterns == null) {
				DEBUG_LOGGER.debug("no explicit excludes, using default exclude values {}", //$NON-NLS-1$
						Arrays.asList(defaultExcludePatterns));
			} else if (explicitExcludePatterns.length == 0) {
				DEBUG_LOGGER.debug("empty explicit excludes, all default includes will be accepted"); //$NON-NLS-1$
			} else {
				DEBUG_LOGGER.debug("filtering default includes against explicit excludes " + Arrays.asList(explicitExcludePatterns)); //$NON-NLS-1$
			}
			for (String excludePattern : explicitExcludePatterns != null
					? explicitExcludePatterns : defaultExcludePatterns) {
				// An invalid pattern throws PatternSyntaxException, which the constructor wraps.
				Pattern p = Pattern.compile(excludePattern);
				for (Iterator<String> i = values.iterator(); i.hasNext(); ) {
					String value = i.next();
					Matcher m = p.matcher(value);
					if (m.matches()) {
						DEBUG_LOGGER.debug("removing value {} because of match with \"{}\"", value, excludePattern); //$NON-NLS-1$
						// Removing through the iterator avoids a ConcurrentModificationException
						// while the set is being scanned.
						i.remove();
					}
				}
			}
		} else {
			
			// explicit includes that are not supported are skipped
			Set<String> supportedValuesSet = new HashSet<String>();
			for (String supportedValue : supportedValues) {
				supportedValuesSet.add(supportedValue);
			}
			for (String value : explicitIncludes) {
				if (supportedValuesSet.contains(value)) {
					values.add(value);
				} else {
					DEBUG_LOGGER.debug("explicit include {} ignored, not supported", value); //$NON-NLS-1$
				}
			}
			DEBUG_LOGGER.debug("using explicit includes {}, so no excludes will be processed", values); //$NON-NLS-1$
		}
		DEBUG_LOGGER.debug("final set of values is {}", values); //$NON-NLS-1$
		// An empty set yields a zero-length array, which generateSSLParams rejects.
		return values.toArray(new String[values.size()]);
	}
}
