/*
 * Starts the hello world server on a free local port with a temporary log file and fetches
 * /helloworld once. It checks the body, and checks that the log file records the request line,
 * which the logging feature marks with a leading "> ".
 */
package org.glassfish.jersey.examples.helloworld;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelloWorldAppTest {

    @Test
    public void servesHelloWorldAndLogsTheRequestToTheFile() throws Exception {
        int port;
        // Port 0 lets the system choose a free port, and the socket is closed at once so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path logFile = Files.createTempFile("helloworld", ".log");
        Server server = App.startServer(URI.create("http://localhost:" + port + "/"), logFile);
        try (InputStream in = new URL("http://localhost:" + port + "/helloworld").openStream()) {
            assertEquals("Hello World!", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String log = new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("> GET http://localhost:" + port + "/helloworld"));
        } finally {
            server.stop();
            Files.delete(logFile);
        }
    }
}
