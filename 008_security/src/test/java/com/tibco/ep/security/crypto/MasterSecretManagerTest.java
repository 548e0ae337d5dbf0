/*
 * Tests the master secret manager singleton. It checks that the secret is taken from a file, from
 * a key store entry or from memory, and that encrypted strings carry a "#!" prefix and decrypt
 * back. It also checks that another secret cannot decrypt, and that a failed init leaves the
 * manager uninitialized. getInstance returns one shared instance, so clearInstance runs after each
 * test to keep one test's secret out of the next. decryptWith also swaps the instance in the
 * middle of a test.
 */
package com.tibco.ep.security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.ep.security.SecurityRuntimeException;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterSecretManagerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clear()
    {
        MasterSecretManager.clearInstance();
    }

    @Test
    public void masterSecretFromFileEncryptsAndDecrypts() throws Exception
    {
        // Sixteen random bytes, the same length as the 128-bit AES key used in the key store test.
        // The eight-byte file in a later test is refused.
        byte[] secret = new byte[16];
        new SecureRandom().nextBytes(secret);
        Path file = folder.getRoot().toPath().resolve("ms.bin");
        Files.write(file, secret);
        MasterSecretManager manager = MasterSecretManager.getInstance();
        // The cast gives the lambda its target type, so the manager sees a file configuration
        // whose only method returns the path.
        manager.init((FileMasterSecretRetrieverConfig) () -> file);

        String encrypted = manager.encrypt("changeit".getBytes(StandardCharsets.UTF_8));
        // The "#!" prefix marks a value as encrypted. decryptIfNeeded decrypts strings that have
        // it and returns any other string unchanged, as "plain" shows.
        assertTrue(encrypted.startsWith("#!"));
        assertEquals("changeit", manager.decryptIfNeeded(encrypted));
        assertEquals("plain", manager.decryptIfNeeded("plain"));
    }

    @Test
    public void masterSecretFromKeyStoreIsItsSecretKey() throws Exception
    {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // A secret key entry under alias "ms", protected by the same password as the store itself.
        keyStore.setEntry("ms", new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection(password));
        Path file = folder.getRoot().toPath().resolve("ms.p12");
        try (OutputStream out = Files.newOutputStream(file))
        {
            keyStore.store(out, password);
        }
        MasterSecretManager manager = MasterSecretManager.getInstance();
        manager.init(new KeyStoreMasterSecretRetrieverConfig()
        {
            public Path getKeyStoreFile()
            {
                return file;
            }

            public char[] getKeyStorePassword()
            {
                return password;
            }
        });

        String encrypted = manager.encrypt("changeit".getBytes(StandardCharsets.UTF_8));
        // Decrypting with a manager that holds only the key's raw bytes shows that the manager's
        // master secret is exactly that key.
        assertEquals("changeit", decryptWith(key.getEncoded(), encrypted));
    }

    @Test
    public void wrongMasterSecretCannotDecrypt() throws Exception
    {
        MasterSecretManager manager = MasterSecretManager.getInstance();
        manager.init(new MemoryMasterSecretRetrieverConfigImpl(new byte[16]));
        String encrypted = manager.encrypt("changeit".getBytes(StandardCharsets.UTF_8));
        // A second 16-byte secret that differs from the manager's secret in its first byte.
        byte[] other = new byte[16];
        other[0] = 1;
        try
        {
            decryptWith(other, encrypted);
            fail("decrypted with another master secret");
        }
        catch (SecurityRuntimeException e)
        {
            // The decryption failure surfaces with the message "Encryption failed".
            assertEquals("Encryption failed", e.getMessage());
        }
    }

    @Test
    public void masterSecretFileOfWrongLengthIsRefused() throws Exception
    {
        Path file = folder.getRoot().toPath().resolve("ms.bin");
        Files.write(file, new byte[8]);
        try
        {
            MasterSecretManager.getInstance().init((FileMasterSecretRetrieverConfig) () -> file);
            fail("a short master secret was taken");
        }
        catch (SecurityRuntimeException e)
        {
            // The message ends with the rejected file's path.
            assertEquals("Invalid master secret " + file, e.getMessage());
        }
        // After the failed init, getInstance still returns the same uninitialized instance.
        assertFalse(MasterSecretManager.getInstance().isInitialized());
    }

    @Test
    public void missingKeyStoreLeavesManagerUninitialized() throws Exception
    {
        Path file = folder.getRoot().toPath().resolve("missing.p12");
        MasterSecretManager manager = MasterSecretManager.getInstance();
        try
        {
            manager.init(new KeyStoreMasterSecretRetrieverConfig()
            {
                public Path getKeyStoreFile()
                {
                    return file;
                }

                public char[] getKeyStorePassword()
                {
                    return "changeit".toCharArray();
                }
            });
            fail("a missing key store was taken");
        }
        catch (IllegalArgumentException e)
        {
            // the key store cannot be opened
        }
        // A missing key store fails with IllegalArgumentException rather than
        // SecurityRuntimeException. The manager stays uninitialized and can still be initialized
        // later, as the next two lines show.
        assertFalse(manager.isInitialized());
        manager.init(new MemoryMasterSecretRetrieverConfigImpl(new byte[16]));
        assertTrue(manager.isInitialized());
    }

    // decrypts with a new manager holding the given secret in memory
    private static String decryptWith(byte[] secret, String encrypted) throws SecurityRuntimeException
    {
        // Dropping the singleton makes getInstance build a fresh manager. The caller's manager
        // object stays usable, and the @After method clears the one made here.
        MasterSecretManager.clearInstance();
        MasterSecretManager other = MasterSecretManager.getInstance();
        // The clone hands the configuration its own copy, so the caller's array stays untouched
        // whatever the configuration does with it.
        other.init(new MemoryMasterSecretRetrieverConfigImpl(secret.clone()));
        return other.decryptIfNeeded(encrypted);
    }
}
