package com.tibco.ep.security.dtm.realm.local;

import com.tibco.ep.dtm.logging.InternalErrorException;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Utility class for hashing credentials for the locally managed realm.
 * Uses the PBKDF2 algorithm for hashing with a 256 bit salt and
 * 65535 iterations.
 */
public class CredentialHasher
{
    /**
     * 256 bits is 32 bytes of salt, printed as 64 hex characters.
     */
    private static final int SALT_SIZE_BITS = 256;
    private static final int ITERATION_COUNT = 65535;
    private static final String PASSWORD_ALG_NAME = "PBKDF2WithHmacSHA256";
    /**
     * 256 bits is 32 bytes, or 64 hex characters. A version 2 string is therefore "$2$" plus 64
     * hex, "$", and 64 hex: 132 characters.
     */
    private static final int HASH_LEN_BITS = 256;
    /**
     * "$" is a regex metacharacter, so splitting on it must quote it, as validateHashedCredential
     * does.
     */
    private static final String HASH_SEPARATOR = "$";
    /**
     * The version strings are written into every stored hash. Changing them stops existing hashes
     * from verifying.
     */
    private static final String LEGACY_HASH_VERSION = "1";
    private static final String HASH_VERSION = "2";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecureRandom random = new SecureRandom();

    /**
     * Hash the supplied credential using the current hash algorithm and
     * return the result as a string.  A new random salt is generated for
     * each invocation, so hashing the same value twice produces different
     * results.
     *
     * @param credential non-null credential to hash
     * @return hashed credential
     */
    public String hashCredential(char[] credential)
    {
        assert credential != null :
                MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "credential");

        // Always uses the current version. Verification falls back to the legacy algorithm only
        // when a stored hash says version 1.
        return hashCredential(credential, this.generateSalt(), HASH_VERSION);
    }

    /**
     * Hash the supplied credential using the legacy hash algorithm and
     * return the result as a string.
     *
     * @param credential non-null credential to hash
     * @return hashed credential
     */
    String legacyHashCredential(char[] credential)
    {
        assert credential != null :
                MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "credential");

        return this.hashCredential(credential, this.generateSalt(), LEGACY_HASH_VERSION);
    }

    /**
     * Hashes the supplied credential using the specified salt and hashing
     * algorithm version.
     *
     * @param credential The credential to hash.
     * @param salt The salt to apply to the hash.
     * @param algorithmVersion The version of the hash algorithm to use.
     * @return The hash of the supplied credential with the supplied hashing
     *         algorithm and salt.
     */
    private String hashCredential(char[] credential, byte[] salt, String algorithmVersion)
    {
        try
        {
            // Create a StringBuilder to build up the string to return
            StringBuilder sb = new StringBuilder();

            // The output string from this function has the following form:
            // $<hash algorithm version>$<hex representation of salt>$<hex representation of hash result>
            sb.append(HASH_SEPARATOR);
            // The version and salt are written into the output so verifyCredential can recompute
            // the hash with the same algorithm and salt.
            sb.append(algorithmVersion);
            sb.append(HASH_SEPARATOR);
            sb.append(DatatypeConverter.printHexBinary(salt));
            sb.append(HASH_SEPARATOR);

            // Handle version 2 of the hash, which uses PBKDF2
            if (algorithmVersion.equals(HASH_VERSION))
            {
                PBEKeySpec spec = new PBEKeySpec(credential, salt, ITERATION_COUNT, HASH_LEN_BITS);
                SecretKeyFactory skf = SecretKeyFactory.getInstance(PASSWORD_ALG_NAME);

                byte[] hashBytes = skf.generateSecret(spec).getEncoded();
                sb.append(DatatypeConverter.printHexBinary(hashBytes));
            }
            // Handle version 1 of the hash, which was SHA256
            else if (algorithmVersion.equals(LEGACY_HASH_VERSION))
            {
                // Legacy form: SHA-256 of the credential text followed by the uppercase hex salt,
                // encoded as UTF-8. It must stay exactly this so old hashes still verify.
                String credentialString = new String(credential);
                String toHashString = credentialString + DatatypeConverter.printHexBinary(salt);

                byte[] bytesToHash = toHashString.getBytes(UTF_8);
                byte[] hashBytes = MessageDigest.getInstance("SHA-256").digest(bytesToHash);
                sb.append(DatatypeConverter.printHexBinary(hashBytes));
            }
            else
            {
                // Unknown hash algorithm version
                throw new IllegalArgumentException(SecurityMessageBundle.SECURITY_INVALID_INPUT);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            // A missing JCE algorithm is reported as an internal error, not as bad input.
            throw new InternalErrorException(e.getMessage(), e);
        }
    }

    /**
     * Generates a new salt to be used to hash a credential.
     *
     * @return A new salt value.
     */
    private byte[] generateSalt()
    {
        // SALT_SIZE_BITS / 8: 256 / 8 = 32 bytes.
        byte[] salt = new byte[SALT_SIZE_BITS / 8];
        this.random.nextBytes(salt);
        return salt;
    }

    /**
     * Verify the hash of the supplied credential matches the hashed credential supplied.
     *
     * @param credential A credential to verify
     * @param hashedCredential A hashed credential
     * @return true, if the hashed credential matches the credential, otherwise false
     * @throws SecurityRuntimeException if an error occurs during validation
     */
    public boolean verifyCredential(char[] credential, String hashedCredential)
            throws SecurityRuntimeException
    {
        // Recomputes the full string with the stored version and salt, then compares it whole with
        // the stored value. printHexBinary emits uppercase hex, so a stored hash written in
        // lowercase never matches.
        assert credential != null :
                MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "credential");
        assert hashedCredential != null :
                MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "hashedCredential");

        // See if the hashed credential is valid
        String[] tokens = this.validateHashedCredential(hashedCredential);

        // Extract the salt from the hashed credential
        byte[] salt = DatatypeConverter.parseHexBinary(tokens[1]);

        // See if the two hashed values match, return obvious result in this case
        return this.isEqual(hashedCredential, this.hashCredential(credential, salt, tokens[0]));
    }

    /**
     * Validates the structure of the supplied hashed credential string, returning the
     * tokens if the supplied string is valid.
     *
     * @param hashedCredential The hashedCredential to check.
     * @return Tokens from the hashedCredential, if it's valid.
     * @throws SecurityRuntimeException If the supplied hashedCredential string is not valid.
     * Exceptions thrown by this function are checked and wrapped with a security runtime exception
     * as they represent invalid data supplied to this function as opposed to some programmatic error
     * on the part of the caller of this function.
     */
    String[] validateHashedCredential(String hashedCredential)
            throws SecurityRuntimeException
    {
        // Validate that the first token of the hashed string is correct
        if (!hashedCredential.startsWith(HASH_SEPARATOR))
            throw new SecurityRuntimeException(SecurityMessageBundle.SECURITY_INVALID_INPUT);

        // substring(1) drops the leading "$". split drops trailing empty strings, so "$2$AB$"
        // yields two tokens and is rejected; "$2$A$B$C" yields four and is also rejected.
        String[] tokens = hashedCredential.substring(1).split(Pattern.quote(HASH_SEPARATOR));
        if (tokens.length != 3)
            throw new SecurityRuntimeException(SecurityMessageBundle.SECURITY_INVALID_INPUT);

        // Verify the version of the algorithm used is valid
        if (!tokens[0].equals(HASH_VERSION) && !tokens[0].equals(LEGACY_HASH_VERSION))
            throw new SecurityRuntimeException(SecurityMessageBundle.SECURITY_INVALID_INPUT);

        // parseHexBinary throws IllegalArgumentException on odd length or non-hex characters. It
        // accepts either letter case.
        try
        {
            // Just need to try converting the hex to bytes to validate those parts, ignore the result.
            // If they are incorrect, an IllegalArgumentException will be thrown.
            DatatypeConverter.parseHexBinary(tokens[1]);
            DatatypeConverter.parseHexBinary(tokens[2]);
        }
        catch (IllegalArgumentException e)
        {
            throw new SecurityRuntimeException(SecurityMessageBundle.SECURITY_INVALID_INPUT, e);
        }

        return tokens;
    }

    /**
     * Returns whether two string values are equal. This function is used to protect against
     * a timing attack based on password equality tests.
     *
     * @param v1 The first string value to compare.
     * @param v2 The second string value to compare.
     * @return Whether the two strings are equal.
     */
    private boolean isEqual(String v1, String v2) {
        // If the two strings have different lengths, they can't be equal
        if (v1.length() != v2.length())
            return false;

        // We can't use String.equals() here as it can lead to a timing attack, instead we iterate
        // through each byte, setting the result to non-zero on any difference in values. This avoids
        // any timing differences based on where the two strings differ since the iteration never
        // exits early.
        int res = 0;
        // A stored hash that passed validation holds only hex digits, "$" and a version digit, all
        // ASCII. So byte length equals char length, and indexing v2Bytes stays in bounds.
        byte[] v1Bytes = v1.getBytes(UTF_8);
        byte[] v2Bytes = v2.getBytes(UTF_8);
        for (int i = 0; i < v1Bytes.length; i++)
            res |= v1Bytes[i] ^ v2Bytes[i];

        // res stays zero only if every byte pair XORs to zero, that is, every byte matches.
        return res == 0;
    }
}
