// Stand-in for the ep.dtm web server delegate: the node's web server, here Jetty serving the given
// JAX-RS resources through Jersey at http://localhost:<port>/; the node start puts its admin realm's
// authentication filter in front of them (a Shiro web security manager over the realm bound for each
// request) and serves them over HTTPS, a client certificate wanted, when a secure server configuration is set.
package com.tibco.ep.dtm.webserver.delegate;

import com.tibco.ep.security.comm.SecureCommunicationContextFactory;
import com.tibco.ep.security.comm.SecureCommunicationServerConfig;

import java.net.URI;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.apache.shiro.realm.Realm;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.jetty.JettyHttpContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public class WebServerDelegate
{
    private static volatile WebServerDelegate s_delegate;

    private final String m_address;
    private final Server m_server;

    private WebServerDelegate(String address, Server server)
    {
        m_address = address;
        m_server = server;
    }

    /** Serves the resources and becomes the node's delegate. */
    public static WebServerDelegate start(int port, Class<?>... resources)
    {
        String address = "http://localhost:" + port;
        Server server = JettyHttpContainerFactory.createServer(URI.create(address + "/"), new ResourceConfig(resources));
        s_delegate = new WebServerDelegate(address, server);
        return s_delegate;
    }

    /**
     * Called by the node start: serves the resources behind the realm's authentication filter, over HTTPS with
     * the secure server configuration when one is given, and becomes the node's delegate.
     */
    public static WebServerDelegate start(int port, Realm realm, Filter filter, SecureCommunicationServerConfig serverConfig,
        Class<?>... resources) throws Exception
    {
        Server server = new Server();
        ServerConnector connector;
        if (serverConfig == null)
        {
            connector = new ServerConnector(server);
        }
        else
        {
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setSslContext(SecureCommunicationContextFactory.createSSLContext(serverConfig));
            // a client certificate is wanted, and needed when the configuration requires one
            ssl.setWantClientAuth(!serverConfig.isRequireClientAuthentication());
            ssl.setNeedClientAuth(serverConfig.isRequireClientAuthentication());
            HttpConfiguration https = new HttpConfiguration();
            https.addCustomizer(new SecureRequestCustomizer());
            connector = new ServerConnector(server, ssl, new HttpConnectionFactory(https));
        }
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);

        DefaultFilterChainManager chains = new DefaultFilterChainManager();
        chains.addFilter("realm", filter);
        chains.createChain("/**", "realm");
        PathMatchingFilterChainResolver resolver = new PathMatchingFilterChainResolver();
        resolver.setFilterChainManager(chains);
        AbstractShiroFilter shiro = new AbstractShiroFilter()
        {
        };
        shiro.setSecurityManager(new DefaultWebSecurityManager(realm));
        shiro.setFilterChainResolver(resolver);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addFilter(new FilterHolder(shiro), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig(resources))), "/*");
        server.setHandler(context);
        server.start();
        s_delegate = new WebServerDelegate((serverConfig == null ? "http" : "https") + "://localhost:" + port, server);
        return s_delegate;
    }

    public static WebServerDelegate getWebServerDelegate()
    {
        return s_delegate;
    }

    public String getAddress()
    {
        return m_address;
    }

    public void stop() throws Exception
    {
        m_server.stop();
    }
}
