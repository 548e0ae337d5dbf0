/*
 * Wraps a JSSE server socket factory so that each server socket it creates gets the configured SSL
 * parameters before it is returned. The default cipher suites report the configured list, while
 * the supported suites come from the wrapped factory.
 */
package com.tibco.ep.security.comm;

import com.tibco.ep.security.SecurityMessageBundle;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

final class SecureCommunicationServerSocketFactory extends SSLServerSocketFactory {

	private final SSLServerSocketFactory wrappedSocketFactory;
	/**
	 * The same instance the creating context holds, not a copy; it is applied to every socket this
	 * factory creates.
	 */
	private final SSLParameters configuredSSLParams;
	
	SecureCommunicationServerSocketFactory(SSLServerSocketFactory wrappedSocketFactory,
			SSLParameters configuredSSLParams) {
		
		// Checked only when assertions are enabled.
		assert wrappedSocketFactory != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "wrappedSocketFactory"); //$NON-NLS-1$
		assert configuredSSLParams != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "configuredSSLParams"); //$NON-NLS-1$
		
		this.wrappedSocketFactory = wrappedSocketFactory;
		this.configuredSSLParams	= configuredSSLParams;		
	}

	@Override
	public String[] getDefaultCipherSuites() {
		// Unlike getSupportedCipherSuites, this lists only the suites left after the configured
		// includes and excludes.
		return configuredSSLParams.getCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return wrappedSocketFactory.getSupportedCipherSuites();
	} 
	
	@Override
	public ServerSocket createServerSocket() throws IOException {
		return customize(wrappedSocketFactory.createServerSocket());
	}
	
	@Override
	public ServerSocket createServerSocket(int port) throws IOException, UnknownHostException {
		return customize(wrappedSocketFactory.createServerSocket(port));
	}
	
	@Override
	public ServerSocket createServerSocket(int port, int backlog) throws IOException, UnknownHostException {
		return customize(wrappedSocketFactory.createServerSocket(port, backlog));
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		return customize(wrappedSocketFactory.createServerSocket(port, backlog, ifAddress));
	}

	/**
	 * One setSSLParameters call applies the protocols, cipher suites and client-authentication
	 * setting. The cast holds as long as the wrapped factory returns SSLServerSocket instances.
	 */
	private ServerSocket customize(ServerSocket socket) {
		((SSLServerSocket) socket).setSSLParameters(configuredSSLParams);
		return socket;
	}
	
	SSLParameters getConfiguredSSLParams() {
		// Gives the shared instance itself, not a copy.
		return configuredSSLParams;
	}
	
}
