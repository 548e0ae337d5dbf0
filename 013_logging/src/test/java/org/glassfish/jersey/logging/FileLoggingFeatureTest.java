/*
 * Checks FileLoggingFeature on both the client and the server side of Jersey. On the client, a
 * request to a port where nothing listens still leaves its request line in the log file, although
 * the connection fails. On the server, building an ApplicationHandler shows FileLoggingFeature
 * enabled and the plain LoggingFeature not enabled.
 */
package org.glassfish.jersey.logging;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Configuration;

import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FileLoggingFeatureTest {

    @Test
    public void clientLogsItsRequestToTheFile() throws Exception {
        int port;
        // The port is freed right away, so the GET is expected to fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path logFile = Files.createTempFile("client", ".log");
        Client client = ClientBuilder.newClient()
                .register(new FileLoggingFeature(logFile))
                .property(LoggingFeature.LOGGING_FEATURE_LOGGER_LEVEL_CLIENT, "INFO");
        try {
            client.target("http://localhost:" + port + "/nothing").request().get(String.class);
            fail("nothing listens on port " + port);
        } catch (ProcessingException expected) {
            // The connection failure arrives as ProcessingException, and the log is checked only
            // on that path.
            String log = new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("> GET http://localhost:" + port + "/nothing"));
        } finally {
            client.close();
            Files.delete(logFile);
        }
    }

    @Test
    public void fileLoggingReplacesTheDiscoveredLoggingFeature() throws Exception {
        Path logFile = Files.createTempFile("server", ".log");
        // Building an ApplicationHandler yields the runtime configuration, in which the enabled
        // features are known.
        Configuration configuration = new ApplicationHandler(new ResourceConfig()
                .register(new FileLoggingFeature(logFile))
                .property(LoggingFeature.LOGGING_FEATURE_LOGGER_LEVEL_SERVER, "INFO")).getConfiguration();
        // The checks that follow do not need the log file, so it is deleted first.
        Files.delete(logFile);
        assertTrue(configuration.isEnabled(FileLoggingFeature.class));
        assertFalse(configuration.isEnabled(LoggingFeature.class));
    }
}
