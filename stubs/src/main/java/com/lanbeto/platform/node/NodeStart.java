// Stand-in for the node runtime's start of its security services: through the engine's loader (EngineLoader),
// from the settings file (com.lanbeto.platform.node.config, default stubs/node/node.properties; a system
// property of the same name overrides a setting) it sets up the master secret, the trusted hosts, the roles,
// the local realm (with its directed targets), the admin authenticator and the managed trusted cache
// (their component notifiers), and the secure communication configurations (checked with one TLS
// handshake on localhost); it then runs the requests given as arguments, as the node's admin tool would,
// and serves the health check on localhost:healthcheck.port (none when 0) behind the admin realm's authentication
// filter, over HTTPS when a secure server configuration is set.
// Requests: adduser USER PASSWORD [ROLE...] | updateuser USER locked|unlocked [ROLE...] | removeuser USER |
// password USER NEWPASSWORD | login USER PASSWORD [HOST] | backup FILE | restore FILE | trust HOST | trusted HOST |
// encrypt TEXT | admin USER PASSWORD COMMAND TARGET [name=value ...] (an engine admin request, run as that user
// and checked by the admin authenticator)
package com.lanbeto.platform.node;

import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.engine.EngineLoader;
import com.lanbeto.platform.engine.Node;
import com.tibco.ep.security.comm.SecureCommunicationClientConfigImpl;
import com.tibco.ep.security.comm.SecureCommunicationConfigRegistry;
import com.tibco.ep.security.comm.SecureCommunicationContextFactory;
import com.tibco.ep.security.comm.SecureCommunicationServerConfig;
import com.tibco.ep.security.comm.SecureCommunicationServerConfigImpl;
import com.tibco.ep.security.crypto.KeyStoreMasterSecretRetrieverConfig;
import com.tibco.ep.security.crypto.MasterSecretManager;
import com.tibco.ep.security.dtm.admin.DTMAdminAuthenticator;
import com.tibco.ep.security.dtm.crypto.NodeMasterSecretRetrieverConfigImpl;
import com.tibco.ep.security.dtm.realm.local.LocalRealm;
import com.tibco.ep.security.dtm.realm.local.LocalRealmConfig;
import com.tibco.ep.security.dtm.realm.local.PrincipalConfig;
import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.PermissionMapper;
import com.tibco.ep.security.realm.PrivilegeConfig;
import com.tibco.ep.security.realm.RoleManager;
import com.tibco.ep.security.realm.ShiroRealmRegistry;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.servlet.Filter;

import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;

public final class NodeStart
{
    private static final Properties s_settings = new Properties();

    private NodeStart()
    {
    }

    public static void main(String[] args) throws Throwable
    {
        // the engine's loader loads its own copy of EngineLoader, so the loader is known by its class name
        if (!NodeStart.class.getClassLoader().getClass().getName().equals(EngineLoader.class.getName()))
        {
            EngineLoader.runMain(NodeStart.class.getName(), args);
            return;
        }
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("com.lanbeto.platform.node.config",
            "stubs/node/node.properties"))))
        {
            s_settings.load(in);
        }
        for (String name : new String[] {"com.lanbeto.platform.node.name", "com.tibco.ep.dtm.product.home",
            "com.tibco.ep.dtm.nodeInstallDirectory", "com.lanbeto.platform.engine.data"})
        {
            System.setProperty(name, setting(name));
        }
        Files.createDirectories(Paths.get(setting("com.tibco.ep.dtm.nodeInstallDirectory")));

        // master secret: from a key store when one is named, else the node's file <nodeInstallDirectory>/ms.bin
        MasterSecretManager masterSecret = MasterSecretManager.getInstance();
        if (!setting("mastersecret.keystore").isEmpty())
        {
            masterSecret.init(new KeyStoreMasterSecretRetrieverConfig()
            {
                public Path getKeyStoreFile()
                {
                    return Paths.get(setting("mastersecret.keystore"));
                }

                public char[] getKeyStorePassword()
                {
                    return setting("mastersecret.keystore.password").toCharArray();
                }
            });
            System.out.println("master secret: key store " + setting("mastersecret.keystore"));
        }
        else
        {
            NodeMasterSecretRetrieverConfigImpl file = new NodeMasterSecretRetrieverConfigImpl();
            masterSecret.init(file);
            System.out.println("master secret: " + (Files.exists(file.getMasterSecretFile()) ? "file " : "none, no file ")
                + file.getMasterSecretFile());
        }

        ShiroRealmRegistry registry = ShiroRealmRegistry.getInstance();
        TrustedHostsManager trustedHosts = registry.getTrustedHostsManager();
        for (String host : list(setting("trustedhosts")))
        {
            trustedHosts.addTrustedHost(host);
        }
        Map<String, PrivilegeConfig[]> roles = new HashMap<>();
        for (String name : s_settings.stringPropertyNames())
        {
            if (name.startsWith("role."))
            {
                roles.put(name.substring(5), Arrays.stream(list(setting(name))).map(NodeStart::privilege)
                    .toArray(PrivilegeConfig[]::new));
            }
        }
        registry.setRoleManager(new RoleManager(roles, new Permissions()));
        LocalRealm realm = (LocalRealm) registry.addRealm(new RealmSettings());
        System.out.println("realm " + realm.getName() + ": users " + realm.getUsers().size());
        Notifier.configurationInitialize(new com.tibco.ep.security.dtm.admin.ComponentNotifier());
        Notifier.configurationInitialize(new com.tibco.ep.security.dtm.trustedhosts.ComponentNotifier());

        if (!setting("secure.keystore").isEmpty())
        {
            secureCommunication();
        }

        int failures = 0;
        for (String request : args)
        {
            System.out.println("> " + request);
            try
            {
                System.out.println(request(realm, trustedHosts, request.trim().split("\\s+")));
            }
            catch (Exception ex)
            {
                failures++;
                System.out.println("error: " + Node.message(ex).split("\n")[0]);
            }
        }

        int port = Integer.parseInt(setting("healthcheck.port"));
        if (port == 0)
        {
            System.exit(failures == 0 ? 0 : 1);
        }
        // the admin realm's authentication filter in front of the health check, over HTTPS with the secure
        // server configuration when one is set
        SecureCommunicationServerConfig serverConfig = SecureCommunicationConfigRegistry.getInstance()
            .getServerConfig(setting("secure.server.name"));
        AuthorizingRealm adminRealm = registry.getRealm(DTMAdminAuthenticator.getOrCreate().getRealmName());
        Object server = Class.forName("com.tibco.ep.dtm.webserver.delegate.WebServerDelegate")
            .getMethod("start", int.class, Realm.class, Filter.class, SecureCommunicationServerConfig.class, Class[].class)
            .invoke(null, port, adminRealm, ((ConfigManagedRealm) adminRealm).getFilter(serverConfig), serverConfig,
                new Class<?>[] {Class.forName("com.tibco.ep.dtm.webservices.healthcheck.api.HealthCheckAPI")});
        System.out.println("health check: " + server.getClass().getMethod("getAddress").invoke(server) + "/status");
    }

    private static String request(LocalRealm realm, TrustedHostsManager trustedHosts, String[] words) throws Exception
    {
        String[] rest = Arrays.copyOfRange(words, Math.min(words.length, 3), words.length);
        switch (words[0])
        {
        case "adduser":
            realm.addUser(words[1], words[2], 0, false, rest);
            return "added " + words[1];
        case "updateuser":
            realm.updateUser(words[1], 0, "locked".equals(words[2]), rest);
            return "updated " + words[1];
        case "removeuser":
            realm.removeUser(words[1]);
            return "removed " + words[1];
        case "password":
            realm.changeUserPassword(words[1], words[2]);
            return "password changed " + words[1];
        case "backup":
            try (OutputStream out = Files.newOutputStream(Paths.get(words[1])))
            {
                realm.backup(out, words[1]);
            }
            return "backed up to " + words[1];
        case "restore":
            try (InputStream in = Files.newInputStream(Paths.get(words[1])))
            {
                realm.restore(in, words[1]);
            }
            catch (IOException ex)
            {
                throw new IOException(ex.getMessage() + (ex.getCause() == null ? "" : ": " + ex.getCause().getMessage()), ex);
            }
            return "restored from " + words[1] + ": users " + realm.getUsers().size();
        case "login":
            return DTMAdminAuthenticator.getOrCreate().authenticate(words[1], words[2], words.length > 3 ? words[3] : "localhost")
                ? "authenticated " + words[1] : "refused " + words[1];
        case "trust":
            return trustedHosts.addTrustedHost(words[1]) ? "trusting " + words[1] : "not a trusted host entry " + words[1];
        case "trusted":
            return (trustedHosts.isTrusted(words[1]) ? "trusted " : "rejected ") + words[1];
        case "encrypt":
            return MasterSecretManager.getInstance().encrypt(words[1].getBytes(StandardCharsets.UTF_8));
        case "admin":
            Node.start();
            return String.join("\n", Node.request(words[1], words[2], String.join(" ", rest)));
        default:
            throw new IllegalArgumentException("unknown request " + words[0]);
        }
    }

    // The server and client configurations of the settings, registered and checked with one handshake
    private static void secureCommunication() throws Exception
    {
        SecureCommunicationServerConfigImpl server = new SecureCommunicationServerConfigImpl();
        server.setName(setting("secure.server.name"));
        server.setKeyStore(setting("secure.keystore"));
        server.setKeyStorePassword(setting("secure.keystore.password"));
        server.setKeyStoreType(setting("secure.keystore.type"));
        server.setTrustStore(setting("secure.truststore"));
        server.setTrustStorePassword(setting("secure.truststore.password"));
        server.setTrustStoreType(setting("secure.truststore.type"));
        server.setRequireClientAuthentication(Boolean.parseBoolean(setting("secure.requireClientAuthentication")));
        server.setUserNameObjectIdentifierSearchPath(list(setting("secure.server.userNameSearchPath")));
        SecureCommunicationClientConfigImpl client = new SecureCommunicationClientConfigImpl();
        client.copyOf(server);
        client.setName(setting("secure.client.name"));
        SecureCommunicationConfigRegistry registry = SecureCommunicationConfigRegistry.getInstance();
        registry.addConfig(server);
        registry.addConfig(client);

        SSLContext serverContext = SecureCommunicationContextFactory.createSSLContext(registry.getServerConfig(server.getName()));
        SSLContext clientContext = SecureCommunicationContextFactory.createSSLContext(registry.getClientConfig(client.getName()));
        try (SSLServerSocket listener = (SSLServerSocket) serverContext.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            Thread accept = new Thread(() -> {
                try (Socket accepted = listener.accept())
                {
                    ((SSLSocket) accepted).startHandshake();
                }
                catch (Exception ex)
                {
                    System.out.println("secure communication: server side failed: " + ex);
                }
            });
            accept.start();
            try (SSLSocket socket = (SSLSocket) clientContext.getSocketFactory().createSocket("localhost", listener.getLocalPort()))
            {
                socket.startHandshake();
                System.out.println("secure communication " + server.getName() + "/" + client.getName() + ": "
                    + socket.getSession().getProtocol() + " " + socket.getSession().getCipherSuite());
            }
            accept.join();
        }
    }

    private static String setting(String name)
    {
        return System.getProperty(name, s_settings.getProperty(name, "")).trim();
    }

    private static String[] list(String value)
    {
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    // "privilege" or "privilege:resource"
    private static PrivilegeConfig privilege(String text)
    {
        int colon = text.indexOf(':');
        return new PrivilegeConfig()
        {
            public String getPrivilege()
            {
                return colon < 0 ? text : text.substring(0, colon);
            }

            public String getResource()
            {
                return colon < 0 ? null : text.substring(colon + 1);
            }
        };
    }

    // privilege <-> permission, from the settings permission.<privilege>=<permission>
    private static final class Permissions implements PermissionMapper
    {
        public String privilegeToPermission(String privilege)
        {
            return setting("permission." + privilege);
        }

        public String permissionToPrivilege(String permission)
        {
            for (String name : s_settings.stringPropertyNames())
            {
                if (name.startsWith("permission.") && setting(name).equalsIgnoreCase(permission))
                {
                    return name.substring("permission.".length());
                }
            }
            return null;
        }
    }

    // The local realm of the settings realm.*, its initial users realm.users with realm.user.<name>.*
    private static final class RealmSettings implements LocalRealmConfig
    {
        public String getName()
        {
            return setting("realm.name");
        }

        public boolean isRequireTrustedHostMembership()
        {
            return Boolean.parseBoolean(setting("realm.requireTrustedHostMembership"));
        }

        public boolean isRequirePassword()
        {
            return Boolean.parseBoolean(setting("realm.requirePassword"));
        }

        public boolean isAllowSecureCommunicationClientAuthentication()
        {
            return Boolean.parseBoolean(setting("realm.allowSecureCommunicationClientAuthentication"));
        }

        public PrincipalConfig[] getInitialPrincipals()
        {
            return Arrays.stream(list(setting("realm.users"))).map(user -> new PrincipalConfig()
            {
                public String getUserName()
                {
                    return user;
                }

                public String getPassword()
                {
                    return setting("realm.user." + user + ".password");
                }

                public int getPasswordExpirationPeriodDays()
                {
                    String days = setting("realm.user." + user + ".passwordExpirationPeriodDays");
                    return days.isEmpty() ? 0 : Integer.parseInt(days);
                }

                public boolean isLocked()
                {
                    return Boolean.parseBoolean(setting("realm.user." + user + ".locked"));
                }

                public String[] getRoles()
                {
                    return list(setting("realm.user." + user + ".roles"));
                }
            }).toArray(PrincipalConfig[]::new);
        }
    }
}
