// Stand-in for the ep.dtm web server delegate: the node's web server, here Jetty serving the given
// JAX-RS resources through Jersey at http://localhost:<port>/.
package com.tibco.ep.dtm.webserver.delegate;

import java.net.URI;

import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.jetty.JettyHttpContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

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

    /** Called by the node start: serves the resources and becomes the node's delegate. */
    public static WebServerDelegate start(int port, Class<?>... resources)
    {
        String address = "http://localhost:" + port;
        Server server = JettyHttpContainerFactory.createServer(URI.create(address + "/"), new ResourceConfig(resources));
        s_delegate = new WebServerDelegate(address, server);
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
