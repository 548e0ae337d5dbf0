/*
 * Starts the application on a free local port from a temporary config file and reads its guid and
 * status endpoints over HTTP. It then checks that init turns each bad command line or config file
 * into the expected usage message.
 */
package com.mellabex.jrz;

import com.google.protobuf.util.JsonFormat;
import com.mellabex.jrz.protos.JrzProtos;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JrzApplicationTest
{

    /**
     * Each file is removed when the JVM exits, not when the test ends.
     */
    private static File config(String text) throws Exception {
        File file = File.createTempFile("jrz", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String get(int port, String path) throws Exception {
        try (InputStream in = new URL("http://localhost:" + port + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JrzProtos.Status status(int port) throws Exception {
        JrzProtos.Status.Builder status = JrzProtos.Status.newBuilder();
        JsonFormat.parser().merge(get(port, "status"), status);
        return status.build();
    }

    @Test
    public void servesNewGuidsAndTheRunningStatus() throws Exception {
        // Binding to port 0 picks a free port; the socket is closed again so the server can bind
        // it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JrzApplication application = new JrzApplication();
        application.init(new String[] {"--config", config("host=localhost\nport=" + port + "\n").getPath()});
        // Taken before startServer, which sets the start time, so the reported start time must be
        // at least this.
        long started = System.currentTimeMillis();
        application.startServer();
        try {
            String first = get(port, "guid");
            // A UUID string is 36 characters of hex digits and hyphens; two calls must give
            // different values.
            assertTrue(first, first.matches("(?s)\\{\\s*\"guid\": \"[0-9a-f-]{36}\"\\s*}"));
            assertNotEquals(first, get(port, "guid"));
            JrzProtos.Status status = status(port);
            assertEquals("running", status.getStatus());
            assertTrue(status.toString(), status.getStartTime() >= started);
            // The clock counts milliseconds, so sleeping ensures the second uptime is strictly
            // larger.
            Thread.sleep(10);
            assertTrue(status.toString(), status(port).getUptime() > status.getUptime());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            application.stopServer();
        }
    }

    private static void assertRefused(String message, String... args) throws Exception {
        try {
            new JrzApplication().init(args);
            // fail throws an AssertionError, which the catch below does not take, so an accepted
            // command line fails the test.
            fail("accepted " + String.join(" ", args));
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void refusesBadArgumentsWithTheUsageMessages() throws Exception {
        assertRefused(Constants.Main.USAGE_STRING);
        assertRefused(Constants.Main.EXCEPTION_MESSAGE_CONFIG_VALUE_MISSING, "--config");
        assertRefused(Constants.Main.EXCEPTION_MESSAGE_PREFIX_INVALID_ARGUMENT + "-x", "-x", "y");
        assertRefused(Constants.Main.EXCEPTION_MESSAGE_CONFIG_INVALID_FILE, "--config", "/nonexistent/jrz.properties");
        // A file without port is refused like a missing one.
        assertRefused(Constants.Main.EXCEPTION_MESSAGE_CONFIG_INVALID_FILE, "--config", config("host=localhost\n").getPath());
    }

}
