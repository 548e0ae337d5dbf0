package com.tibco.ep.security.comm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory for creating secure sockets.
 * 
 */
public final class SecureCommunicationSocketFactory extends SSLSocketFactory {

  public static final String LDAPS_EIA = "LDAPS";
  
  /**
   * Cache of one factory per server ID, guarded by synchronizing on this map. The first
   * configuration registered for an ID is used; later calls with the same ID reuse the cached
   * factory and ignore their config and algorithm.
   */
  private static Map<String, SSLSocketFactory> initializedFactories = new HashMap<String, SSLSocketFactory>();

  /**
   * Per-thread selection read by the static getDefault(). A thread sees only the factory it
   * registered itself, so each thread must call setSSLSocketFactory before creating sockets.
   */
  private static ThreadLocal<SSLSocketFactory> factoryHolder = new ThreadLocal<SSLSocketFactory>();

  private final SSLSocketFactory socketFactory;

  private final SSLParameters configuredSSLParams;

  /**
   * Registers a socket factory using the configuration data from the
   * {@link SecureCommunicationClientConfig}.
   * 
   * <p>
   * Note: this registration must be done before any secure socket is created.
   * </p>
   * 
   * @param serverID
   *          the ID identifying the target server.
   * @param secureCommConfig
   *          the security config.
   * @param endpointIdentificationAlgorithm
   *          the endpoint identification algorithm.
   * @throws SecurityRuntimeException
   *           if an error occurs initializing the socket factory and SSL
   *           context.
   */
  public static void setSSLSocketFactory(String serverID, SecureCommunicationClientConfig secureCommConfig, String endpointIdentificationAlgorithm)
      throws SecurityRuntimeException {
    assert serverID != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "serverID"); //$NON-NLS-1$
    assert secureCommConfig != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "secureCommConfig"); //$NON-NLS-1$

    synchronized (initializedFactories) {
      SSLSocketFactory factory = initializedFactories.get(serverID);
      if (factory == null) {
        // The SSL context is built only on a cache miss. If this throws, neither the cache nor the
        // thread-local is changed.
        factory = SecureCommunicationContextFactory.createSSLContext(secureCommConfig).getSocketFactory(endpointIdentificationAlgorithm);
        initializedFactories.put(serverID, factory);
      }
      // This is set on every call, including cache hits, so this thread's next getDefault()
      // returns this server's factory.
      factoryHolder.set(factory);
    }
  }

  /**
   * Clears the set of initialized client factories.
   */
  public static void clear() {
    synchronized (initializedFactories) {
      initializedFactories.clear();
      // Only the calling thread's selection is reset; other threads keep the factory they last
      // set.
      factoryHolder.set(null);
    }
  }
  
  /**
   * Returns the current thread local socket factory set up via {@link #setSSLSocketFactory(String, SecureCommunicationClientConfig, String)}
   * call in this thread.
   * 
   * @return the factory or {@code null} if none was set up.
   */
  static SSLSocketFactory getThreadLocalSSLSocketFactory() {
    return factoryHolder.get();
  }
  
  /**
   * Creates a new SecureCommunicationSocketFactory.
   * 
   * @param wrappedSocketFactory
   *          the SSLSocketFactory to wrap.
   * @param configuredSSLParams
   *          the SSLParameters.
   */
  SecureCommunicationSocketFactory(SSLSocketFactory wrappedSocketFactory, SSLParameters configuredSSLParams) {
    assert wrappedSocketFactory != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "wrappedSocketFactory"); //$NON-NLS-1$
    assert configuredSSLParams != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "configuredSSLParams"); //$NON-NLS-1$
    this.socketFactory = wrappedSocketFactory;
    this.configuredSSLParams = configuredSSLParams;
  }

  /**
   * Returns a previously registered SecureCommunicationSocketFactory that provides SSL sockets for all requests.
   *
   * @return the default SSL client's socket factory
   */
  public static SocketFactory getDefault() {
    SSLSocketFactory factory = factoryHolder.get();
    if (factory == null) {
      // This fails if the thread never called setSSLSocketFactory, or called clear() since.
      throw new IllegalStateException(SecurityMessageBundle.CUSTOM_SSL_CONTEXT_NO_SSL_CONTEXT);
    }
    return factory;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    // The default suites come from the configured parameters, not from the wrapped factory.
    return configuredSSLParams.getCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return socketFactory.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    return customize(socketFactory.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    return customize(socketFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
    return customize(socketFactory.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return customize(socketFactory.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return customize(socketFactory.createSocket(address, port, localAddress, localPort));
    
  }

  /**
   * Every createSocket variant passes through here, so every socket carries the configured
   * parameters. The cast requires the wrapped factory to return SSLSocket instances.
   */
  private Socket customize(Socket s) {
    ((SSLSocket)s).setSSLParameters(configuredSSLParams);
    return s;
  }

  SSLParameters getConfiguredSSLParams() {
    return configuredSSLParams;
  }
}
