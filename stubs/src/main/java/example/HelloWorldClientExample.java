// Example of a client's part for 013's FileLoggingFeature: a Jersey client with the feature calls the hello world
// server (011) and prints the response and what the call wrote to the client's log file.
package example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.logging.FileLoggingFeature;
import org.glassfish.jersey.logging.LoggingFeature;

/**
 * Reads target.uri and log.file from the settings file (first argument, default
 * stubs/examples/helloworld-client.properties); a system property of the same name overrides each.
 */
public class HelloWorldClientExample {
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/examples/helloworld-client.properties")) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());

        Path logFile = Paths.get(settings.getProperty("log.file"));
        long logged = Files.exists(logFile) ? Files.size(logFile) : 0;
        Client client = ClientBuilder.newClient()
                .register(new FileLoggingFeature(logFile))
                .property(LoggingFeature.LOGGING_FEATURE_LOGGER_LEVEL_CLIENT, "INFO");
        try {
            System.out.println("response: " + client.target(settings.getProperty("target.uri")).request().get(String.class));
        } finally {
            client.close();
        }
        byte[] log = Files.readAllBytes(logFile);
        System.out.println("written to " + logFile + ":");
        System.out.print(new String(Arrays.copyOfRange(log, (int) logged, log.length), StandardCharsets.UTF_8));
    }
}
