/*
 * Runs the health-check API on a free local port for the whole class and checks it over plain
 * HTTP. /status must report the node's name and state with 200 while the node is started and 503
 * while it is stopping, and / must redirect to the help UI.
 */
package com.tibco.ep.dtm.webservices.healthcheck.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.ep.dtm.management.DtmNode;
import com.tibco.ep.dtm.webserver.delegate.WebServerDelegate;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HealthCheckAPITest
{
    private static WebServerDelegate delegate;

    @BeforeClass
    public static void startNode() throws Exception
    {
        // Both properties are set before the server starts; /status is expected to report this
        // node name.
        System.setProperty("com.tibco.ep.dtm.product.home", System.getProperty("java.io.tmpdir"));
        System.setProperty("com.lanbeto.platform.node.name", "healthcheck-node");
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // The delegate is kept so stopNode can stop it and get can read its address.
        delegate = WebServerDelegate.start(port, HealthCheckAPI.class);
    }

    @AfterClass
    public static void stopNode() throws Exception
    {
        delegate.stop();
    }

    private static HttpURLConnection get(String path) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(delegate.getAddress() + path).openConnection();
        // Redirects are not followed, so the 303 from / and its Location header can be read
        // directly.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    @Test
    public void statusAnswersWithNodeNameAndStateAnd503UnlessStarted() throws Exception
    {
        HttpURLConnection started = get("/status");
        assertEquals(200, started.getResponseCode());
        String body = new String(started.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"nodeName\":\"healthcheck-node\"") && body.contains("\"nodeState\":\"STARTED\""));

        DtmNode.setState("healthcheck-node", DtmNode.State.STOPPING);
        try
        {
            HttpURLConnection stopping = get("/status");
            // For status codes of 400 and above HttpURLConnection gives the body through
            // getErrorStream, not getInputStream.
            assertEquals(503, stopping.getResponseCode());
            String error = new String(stopping.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(error, error.contains("\"nodeState\":\"STOPPING\""));
        }
        finally
        {
            // The state is put back in finally so the other test sees a started node whatever
            // happens here.
            DtmNode.setState("healthcheck-node", DtmNode.State.STARTED);
        }
    }

    @Test
    public void rootRedirectsToHelpUI() throws Exception
    {
        HttpURLConnection root = get("/");
        assertEquals(303, root.getResponseCode());
        assertEquals(delegate.getAddress() + "/helpui", root.getHeaderField("Location"));
    }
}
