/*
 * Parses the command line, reads host and port from the named properties file, and wires the
 * service interfaces to their implementations with Guice. startServer then builds the Jersey
 * resources from the injector and starts Jetty on that address. Calls must come in the order init,
 * startServer, then joinOnServer or stopServer, since each step uses fields the previous one sets.
 */
package com.mellabex.jrz;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.mellabex.jrz.resources.GuidResource;
import com.mellabex.jrz.resources.StatusResource;
import com.mellabex.jrz.services.IGuidService;
import com.mellabex.jrz.services.IStatusService;
import com.mellabex.jrz.services.impl.GuidServiceImpl;
import com.mellabex.jrz.services.impl.StatusServiceImpl;

import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.jetty.JettyHttpContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Starts the jrz server: {@code --config <file>} names a properties file with the host and port to serve on.
 */
public class JrzApplication implements IJrzApplication
{

    private Injector injector;
    private URI baseUri;
    private Server server;

    /**
     * Only the argument and config-file errors that init reports as IllegalArgumentException print
     * a message and exit with status 1; anything else propagates out of main.
     */
    public static void main(String[] args) throws Exception {
        JrzApplication application = new JrzApplication();
        try {
            application.init(args);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        application.startServer();
        application.joinOnServer();
    }

    @Override
    public void init(String[] args) throws Exception {
        // Every argument must be --config followed by a value, and a repeated --config keeps the
        // last value: "--config a --config b" reads b, "-x y" fails on -x, and a bare "--config"
        // reports the missing value.
        String configFile = null;
        for (int i = 0; i < args.length; i++) {
            if (!"--config".equals(args[i])) {
                throw new IllegalArgumentException(Constants.Main.EXCEPTION_MESSAGE_PREFIX_INVALID_ARGUMENT + args[i]);
            }
            if (i + 1 == args.length) {
                throw new IllegalArgumentException(Constants.Main.EXCEPTION_MESSAGE_CONFIG_VALUE_MISSING);
            }
            configFile = args[++i];
        }
        if (configFile == null) {
            throw new IllegalArgumentException(Constants.Main.USAGE_STRING);
        }

        // host defaults to localhost, but port has no default: a file without it makes parseInt
        // fail, which is reported like an unreadable file.
        Properties config = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(configFile))) {
            config.load(reader);
            baseUri = new URI("http", null, config.getProperty("host", "localhost"),
                    Integer.parseInt(config.getProperty("port")), "/", null, null);
        } catch (IOException | NumberFormatException e) {
            throw new IllegalArgumentException(Constants.Main.EXCEPTION_MESSAGE_CONFIG_INVALID_FILE, e);
        }

        injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(IGuidService.class).to(GuidServiceImpl.class);
                bind(IStatusService.class).to(StatusServiceImpl.class);
            }
        });
    }

    @Override
    public void startServer() throws Exception {
        // Recorded just before the server is created, so the status uptime counts from server
        // start.
        StatusServiceImpl.startTime = System.currentTimeMillis();
        ResourceConfig resourceConfig = new ResourceConfig()
                .register(injector.getInstance(GuidResource.class))
                .register(injector.getInstance(StatusResource.class))
                .register(ProtobufJsonWriter.class);
        // This factory method also starts the server, so it is serving when startServer returns.
        server = JettyHttpContainerFactory.createServer(baseUri, resourceConfig);
    }

    @Override
    public void joinOnServer() throws InterruptedException {
        server.join();
    }

    @Override
    public void stopServer() throws Exception {
        server.stop();
    }

}
