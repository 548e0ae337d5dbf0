/*
 * Loads an optional temp-passwd.txt from the node install directory and answers login and
 * permission queries for the single user it names. The constructor reads the file at once. A
 * missing file leaves both fields null, so exists reports false and both checks return false. An
 * unreadable file, or one whose line count is not exactly two, throws SecurityRuntimeException,
 * which DTMAdminAuthenticator catches to fall back to its realm. The authenticator builds a fresh
 * instance for each query, so edits to the file apply on the next call.
 */
package com.tibco.ep.security.dtm.admin;

import com.tibco.ep.dtm.logging.LoggingHelpers;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.dtm.DTMMessageBundle;
import com.tibco.ep.security.dtm.realm.local.CredentialHasher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TempPasswordInfo
{
    final static String TEMP_PASSWORD_FILE = "temp-passwd.txt";
    private final static Logger DEBUG_LOGGER = LoggerFactory.getLogger(TempPasswordInfo.class);
    
    private final String userName;
    private final String hashedPassword;
    private final Path passwordFile;
    /**
     * Checks a plaintext password against the stored hash from the file's second line.
     */
    private final CredentialHasher credentialHasher = new CredentialHasher();
    
    TempPasswordInfo()
        throws SecurityRuntimeException
    {
        // The node install directory property locates the file; the assert states that it must be
        // set.
        String installDirStr = System.getProperty("com.tibco.ep.dtm.nodeInstallDirectory");
        
        assert installDirStr != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "com.tibco.ep.dtm.nodeInstallDirectory");
        
        this.passwordFile = Paths.get(installDirStr).resolve(TEMP_PASSWORD_FILE);
        
        if (Files.exists(this.passwordFile))
        {
            DEBUG_LOGGER.trace("loading temporary password file \"{}\"", this.passwordFile);
            
            try
            {
                // The first line is the user name and the second is the hash. A trailing newline
                // adds no line, so "admin\nHASH\n" is two lines, but an extra blank line makes
                // three and is rejected.
                List<String> lines = Files.readAllLines(this.passwordFile);
                
                if (lines.size() != 2)
                    throw new SecurityRuntimeException(MessageFormat.format(DTMMessageBundle.TEMP_PASSWORD_FILE_MALFORMED, this.passwordFile));
                
                this.userName = lines.get(0);
                this.hashedPassword = lines.get(1);
            }
            catch(IOException e)
            {
                // A read failure is reported with the same malformed-file message, keeping the
                // IOException as the cause.
                throw new SecurityRuntimeException(MessageFormat.format(DTMMessageBundle.TEMP_PASSWORD_FILE_MALFORMED, this.passwordFile), e);
            }
        }
        else
        {
            this.userName = null;
            this.hashedPassword = null;
        }
    }
    
    boolean exists()
    {
        // Both fields are set or left null together, so testing the hash alone is enough.
        return this.hashedPassword != null;
    }
    
    /**
     * Requires an exact, case-sensitive match on the user name before the hash is checked. A
     * hasher error counts as a failed login, not an exception.
     */
    boolean authenticate(String userName, String password, String sourceAddr)
    {
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        assert password != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "password");
        
        DEBUG_LOGGER.trace("authenticating \"{}\" from \"{}\" with DTM admin authenticator using temporary password file \"{}\"", userName, sourceAddr, passwordFile);
        
        // Only reached when the file was absent at construction, since a present but bad file
        // throws in the constructor.
        if (this.userName == null)
        {
            DEBUG_LOGGER.debug("password file \"{}\" does not exist, authentication failed", this.passwordFile);
            return false;
        }
        
        if (!this.userName.equals(userName))
        {
            DEBUG_LOGGER.debug("user name \"{}\" does not match temporary password file user name \"{}\", authentication failed", userName, this.userName);
            return false;
        }
        
        try
        {
            boolean isVerified = credentialHasher.verifyCredential(password.toCharArray(), this.hashedPassword);
            
            if (isVerified)
                return true;
            
            DEBUG_LOGGER.debug("password does not match temporary password, authentication failed");
            return false;
        }
        catch(SecurityRuntimeException e)
        {
            DEBUG_LOGGER.debug("error verifying password: {}",  LoggingHelpers.throwableToString(e, true, null));
            
            return false;
        }
    }
    
    /**
     * Grants every command to the file's user and refuses everyone else; targetName and
     * commandName only appear in assertions and log messages.
     */
    boolean isPermittedToExecute(String userName, String targetName, String commandName)
    {
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        assert targetName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "targetName");
        assert commandName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "commandName");
        
        if (this.userName == null)
        {
            DEBUG_LOGGER.debug("password file \"{}\" does not exist, user \"{}\" is not permitted to execute command \"{} {}\"", this.passwordFile, userName, commandName, targetName);
            return false;
        }
        
        if (!this.userName.equals(userName))
        {
            DEBUG_LOGGER.debug("user \"{}\" is not permitted by temp password file to execute command \"{} {}\"", userName, commandName, targetName);
            return false;
        }
        
        DEBUG_LOGGER.trace("admin authenticator returns success for temp password file based execute permission query of \"{}\" of \"{} {}\"", userName, commandName, targetName);

        return true;
    }
}
