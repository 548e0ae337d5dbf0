/*
 * Checks that secure communication configurations sharing one self-signed key store produce TLS
 * contexts that can talk to each other, and that bad configurations or lookups are refused. The
 * JDK's keytool makes a PKCS12 key store once for the class. config() points both the key store
 * and the trust store of every configuration at that file, so the one certificate is both identity
 * and trust anchor for server and client. The registry hands configurations out by name and kind,
 * and SecureCommunicationContextFactory turns them into SSLContexts.
 */
package com.tibco.ep.security.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.ep.security.SecurityRuntimeException;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureCommunicationTest
{
    /**
     * A class rule, so the folder and the key store file inside it last for every test and are
     * deleted only after the last one.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String keyStore;

    // a self-signed key pair made with the JDK's keytool, as the node start's setup does
    @BeforeClass
    public static void makeKeyStore() throws Exception
    {
        keyStore = new File(folder.getRoot(), "node.p12").getPath();
        // keytool is taken from java.home, so it comes from the JDK running the tests.
        // CN=localhost is the host name the client connects to later. The store password is the
        // one config() gives for both stores.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "node", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "changeit")
            .redirectErrorStream(true).start();
        // The merged output and error stream is drained before waitFor, so keytool cannot block on
        // a full pipe. Exit code 0 is the only success check.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
    }

    /**
     * Generic so the caller keeps the concrete configuration type and can still call its own
     * setters, such as setIncludedProtocols.
     */
    private static <T extends SecureCommunicationConfigImpl> T config(T config, String name)
    {
        config.setName(name);
        config.setKeyStore(keyStore);
        config.setKeyStorePassword("changeit");
        config.setKeyStoreType("PKCS12");
        config.setTrustStore(keyStore);
        config.setTrustStorePassword("changeit");
        config.setTrustStoreType("PKCS12");
        return config;
    }

    @Test
    public void tlsSocketPairFromTheConfigurations() throws Exception
    {
        SecureCommunicationConfigRegistry registry = new SecureCommunicationConfigRegistry();
        registry.addConfig(config(new SecureCommunicationServerConfigImpl(), "server"));
        registry.addConfig(config(new SecureCommunicationClientConfigImpl(), "client"));
        SSLContext server = SecureCommunicationContextFactory.createSSLContext(registry.getServerConfig("server"));
        SSLContext client = SecureCommunicationContextFactory.createSSLContext(registry.getClientConfig("client"));

        // Port 0 asks for any free port and a backlog of 1 is enough for one client. Binding to
        // the loopback address keeps the test off the network.
        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // Accepts one connection, reads one byte and answers with that byte plus one, so 41
            // comes back as 42. An exception here ends only this thread and does not fail the test
            // directly.
            Thread echo = new Thread(() -> {
                try (Socket accepted = listener.accept())
                {
                    accepted.getOutputStream().write(accepted.getInputStream().read() + 1);
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
            echo.start();
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("localhost", listener.getLocalPort()))
            {
                // The first write starts the TLS handshake between the two contexts.
                socket.getOutputStream().write(41);
                assertEquals(42, socket.getInputStream().read());
                // Pins what the two contexts negotiate with each other: TLS 1.2 and an ECDHE
                // cipher suite.
                assertEquals("TLSv1.2", socket.getSession().getProtocol());
                assertTrue(socket.getSession().getCipherSuite().startsWith("TLS_ECDHE_"));
            }
            // The thread is joined after the client socket closes, so it has finished before the
            // listener is closed.
            echo.join();
        }
    }

    @Test
    public void configurationEnablingNoProtocolIsRefused()
    {
        SecureCommunicationServerConfigImpl config = config(new SecureCommunicationServerConfigImpl(), "server");
        // SSLv2 is the only included protocol, which leaves no enabled protocol. The factory
        // reports this through the cause of the exception it throws.
        config.setIncludedProtocols(new String[] {"SSLv2"});
        try
        {
            SecureCommunicationContextFactory.createSSLContext(config);
            fail("a context without protocols was made");
        }
        catch (SecurityRuntimeException e)
        {
            assertEquals("Secure communication configuration server leaves no protocol enabled", e.getCause().getMessage());
        }
    }

    @Test
    public void registryKeepsNamesUniqueAndKindsApart() throws Exception
    {
        SecureCommunicationConfigRegistry registry = new SecureCommunicationConfigRegistry();
        registry.addConfig(config(new SecureCommunicationServerConfigImpl(), "server"));
        try
        {
            // Rejected even though it is a client configuration: a name can be used only once
            // across both kinds.
            registry.addConfig(config(new SecureCommunicationClientConfigImpl(), "server"));
            fail("a name was taken twice");
        }
        catch (SecurityRuntimeException e)
        {
            assertEquals("Secure communication configuration server already exists", e.getMessage());
        }
        try
        {
            // Asking for the wrong kind throws rather than returning null.
            registry.getClientConfig("server");
            fail("a server configuration was given as a client one");
        }
        catch (SecurityRuntimeException e)
        {
            assertEquals("Secure communication configuration server is not a client configuration", e.getMessage());
        }
    }
}
