/*
 * Starts a Jetty server whose Jersey ResourceConfig holds WavResource and a FileLoggingFeature
 * writing to the given path, with the server logger level set to INFO. main reads base.uri and
 * log.file from server.properties beside this class and then joins the server, so it runs until
 * the server stops. Tests call startServer directly and stop the returned server themselves.
 */
package org.glassfish.jersey.examples.tonegen;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.jetty.JettyHttpContainerFactory;
import org.glassfish.jersey.logging.FileLoggingFeature;
import org.glassfish.jersey.logging.LoggingFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Serves WavResource on the base URI in server.properties and logs each request to its log file.
 */
public class App {

    public static Server startServer(URI baseUri, Path logFile) {
        ResourceConfig resourceConfig = new ResourceConfig(WavResource.class)
                .register(new FileLoggingFeature(logFile))
                .property(LoggingFeature.LOGGING_FEATURE_LOGGER_LEVEL_SERVER, "INFO");
        return JettyHttpContainerFactory.createServer(baseUri, resourceConfig);
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = App.class.getResourceAsStream("server.properties")) {
            settings.load(in);
        }
        startServer(URI.create(settings.getProperty("base.uri")), Paths.get(settings.getProperty("log.file"))).join();
    }
}
