/*
 * Decides whether an administration user may log in and whether that user may run a given command.
 * authenticate and isPermittedToExecute check in the same order: a disabled authenticator grants
 * everything; otherwise a readable temporary password file takes over completely; otherwise the
 * Apache Shiro realm named by adminRealmName, fetched from ShiroRealmRegistry, decides. Each
 * successful login stores the user name in a managed CurrentAuthenticatedPrincipal keyed by the
 * active transaction identifier. It also creates a transaction notifier that deletes that record
 * on commit or rollback, so getCurrentAuthenticatedPrincipal only sees the user while that
 * transaction is open. getOrCreate finds or creates the one instance through its name key.
 */
package com.tibco.ep.security.dtm.admin;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.swbuiltin.TransactionNotifier;
import com.lanbeto.platform.switchadmin.Authenticator;
import com.lanbeto.platform.switchadmin.Const;
import com.tibco.ep.dtm.logging.LoggingHelpers;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.realm.ShiroRealmRegistry;

import java.text.MessageFormat;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Managed
public final class DTMAdminAuthenticator
    extends Authenticator
{
    /**
     * getOrCreate queries on this key field, the key name and the name value, so every call
     * resolves to the same single named object.
     */
    private static final String NAME_FIELD_NAME = Const.AuthenticatorNameFieldName();
    private static final String NAME = Const.AuthenticatorName();
    private static final String KEY_NAME = Const.AuthenticatorKeyName();
    
    /**
     * Prefix of the Shiro permission string built in isPermittedToExecute; target "node" with
     * command "display" gives "epadminrun:node.display".
     */
    public final static String ADMIN_EXECUTE_SHIRO_PERMISSION = "epadminrun";
    /**
     * Privilege that roleHasResourceWithExecute asks the role manager about, paired with a
     * "target.command" resource name.
     */
    private static final String ADMIN_RUN_COMMAND_PRIVILEGE = "AdminRunCommand";

    private final static Logger DEBUG_LOGGER = LoggerFactory.getLogger(DTMAdminAuthenticator.class);

    private String adminRealmName;
    /**
     * Starts true; disable clears it, as ComponentNotifier does when the administration engine
     * terminates, after which every authentication and permission query succeeds.
     */
    private boolean enabled = true;
    
    /**
     * Builds a unique key query on the constant authenticator name and returns the existing
     * object, or creates one, without taking a lock.
     */
    public static DTMAdminAuthenticator getOrCreate()
    {
        // Determine if the DTM admin authenticator already exists and create it if necessary
        KeyManager<DTMAdminAuthenticator> keyManager = new KeyManager<> ();
        KeyQuery<DTMAdminAuthenticator> keyQuery = keyManager.createKeyQuery(DTMAdminAuthenticator.class, KEY_NAME);
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add(NAME_FIELD_NAME, NAME);
        keyQuery.defineQuery(keyFieldValueList);
        return keyQuery.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }
    
    /**
     * The realm defaults to "default-realm" until setRealmName picks another.
     */
    DTMAdminAuthenticator(
        @KeyField(fieldName="name") //lint !e1501
        String name)
    {
        super(name);
        this.adminRealmName = "default-realm";
    }
    
    /**
     * A null name resets to "default-realm" without a registry check. An unknown name throws
     * before the field changes, so the previous realm stays in force. The old name is returned so
     * a caller can restore it.
     */
    public String setRealmName(String adminRealmName)
        throws SecurityRuntimeException
    {
        String oldName = this.adminRealmName;
        
        if (adminRealmName == null)
            this.adminRealmName = "default-realm";
        else
        {
            if (ShiroRealmRegistry.getInstance().getRealm(adminRealmName) == null)
                throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.REALM_NO_SUCH_REALM, adminRealmName));
            
            this.adminRealmName = adminRealmName;
        }
        
        DEBUG_LOGGER.debug("changing DTM admin authenticator realm name, was \"{}\", is \"{}\"", oldName, this.adminRealmName);
        
        return oldName;
    }

    public String getRealmName()
    {
        return this.adminRealmName;
    }
    
    public void enable()
    {
        this.enabled = true;
        DEBUG_LOGGER.debug("enabled DTM admin authenticator");
    }
    
    void disable()
    {
        this.enabled = false;
        DEBUG_LOGGER.debug("disabled DTM admin authenticator");
    }
    
    public boolean isEnabled()
    {
        return this.enabled;
    }
    
    /**
     * A true result is what lets the login proceed; each true return first records userName as the
     * transaction's principal.
     */
    public boolean authenticate(String userName, String password, String sourceAddr)
    {
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        assert password != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "password");
        
        // Even when disabled, the principal is still recorded so getCurrentAuthenticatedPrincipal
        // reports who logged in.
        if (!this.enabled)
        {
            DEBUG_LOGGER.trace("admin authenticator is not enabled, returning success for authenticate of \"{}\" from \"{}\"", userName, sourceAddr);
            
            setAuthenticatedPrincipalInCurrentTransaction(userName);
            return true;
        }
        
        try
        {
            // Constructing the info reads the file at once; when the file is present its verdict
            // is final, and a mismatch returns false without ever trying the realm.
            TempPasswordInfo tempPasswordInfo = new TempPasswordInfo();
            
            if (tempPasswordInfo.exists())
            {
                if (!tempPasswordInfo.authenticate(userName, password, sourceAddr))
                    return false;
                
                setAuthenticatedPrincipalInCurrentTransaction(userName);
                return true;
            }
        }
        catch(SecurityRuntimeException e)
        {
            // A file that exists but cannot be read, or does not have exactly two lines, is
            // ignored here and the realm decides instead.
            DEBUG_LOGGER.debug("temp password authentication file exists but cannot be read, ignoring", e);
        }
        
        return authenticateWithRealm(userName, password, sourceAddr);
    }
    
    /**
     * Sends a UsernamePasswordToken carrying the source address as its host to the realm. Both a
     * null authentication info and an AuthenticationException count as failure, and the principal
     * is recorded only on success.
     */
    private boolean authenticateWithRealm(String userName, String password, String sourceAddr)
    {
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        assert password != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "password");

        DEBUG_LOGGER.trace("authenticating \"{}\" from \"{}\" with DTM admin authenticator, realm \"{}\"", userName, sourceAddr, adminRealmName);
        
        AuthorizingRealm realm = ShiroRealmRegistry.getInstance().getRealm(adminRealmName);
        
        // setRealmName only accepts names the registry knows, or the default.
        assert realm != null : MessageFormat.format(SecurityMessageBundle.REALM_NO_SUCH_REALM, adminRealmName);
        
        UsernamePasswordToken token = new UsernamePasswordToken(userName, password.toCharArray(), sourceAddr);
        try
        {
            if (realm.getAuthenticationInfo(token) == null)
            {
                DEBUG_LOGGER.trace("authentication failed, no authentication info");

                return false;
            }
            
            setAuthenticatedPrincipalInCurrentTransaction(userName);
            DEBUG_LOGGER.trace("authentication succeeded");

            return true;
        }
        catch(AuthenticationException e)
        {
            DEBUG_LOGGER.trace("authentication failed, {}", LoggingHelpers.throwableToString(e, true, null));

            return false;
        }
    }
    
    /**
     * Checks the userName passed in, not the principal recorded for the transaction. When the
     * temporary password file exists, its answer is returned as is. Otherwise the realm's Shiro
     * permission check decides.
     */
    public boolean isPermittedToExecute(String userName, String targetName, String commandName)
    {
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        assert targetName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "targetName");
        assert commandName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "commandName");
        
        if (!this.enabled)
        {
            DEBUG_LOGGER.trace("admin authenticator is not enabled, returning success for execute permission query of \"{}\" of \"{} {}\"", userName, commandName, targetName);
            
            return true;
        }
        
        try
        {
            TempPasswordInfo tempPasswordInfo = new TempPasswordInfo();
            
            if (tempPasswordInfo.exists())
            {
                return tempPasswordInfo.isPermittedToExecute(userName, targetName, commandName);
            }
        }
        catch(SecurityRuntimeException e)
        {
            DEBUG_LOGGER.debug("temp password authentication file exists but cannot be read, ignoring", e);
        }
        
        AuthorizingRealm realm = ShiroRealmRegistry.getInstance().getRealm(adminRealmName);
        
        assert realm != null : MessageFormat.format(SecurityMessageBundle.REALM_NO_SUCH_REALM, adminRealmName);
        
        // The principal is tagged with the realm's own name so that realm's authorization lookup
        // treats it as one of its principals.
        PrincipalCollection pc = new SimplePrincipalCollection(userName, realm.getName());
        
        // For target "node", command "display" this yields "epadminrun:node.display", which the
        // user's roles must imply.
        String permission = String.format("%s:%s.%s", ADMIN_EXECUTE_SHIRO_PERMISSION, targetName, commandName); //lint !e590 //lint !e534 //lint !e746 //lint !e539
        
        if (!realm.isPermitted(pc, permission))
        {
            DEBUG_LOGGER.debug("user \"{}\" in active transaction \"{}\" is not permitted to execute command \"{} {}\"", userName, Transaction.getIdentifier(), commandName, targetName);
            return false;
        }
        
        DEBUG_LOGGER.trace("admin authenticator returns success for execute permission query of \"{}\" of \"{} {}\"", userName, commandName, targetName);

        return true;
    }
    
    /**
     * Asks whether the role manager has a role pairing the AdminRunCommand privilege with resource
     * "target.command", for example "node.display". No user is involved, and the enabled flag and
     * temporary password file are not consulted.
     */
    public boolean roleHasResourceWithExecute(String targetName, String commandName)
    {
        assert targetName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "targetName");
        assert commandName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "commandName");
        
        String resourceName = String.format("%s.%s", targetName, commandName);

        if (!ShiroRealmRegistry.getInstance().getRoleManager().roleHasPrivilegeAndResource(resourceName, ADMIN_RUN_COMMAND_PRIVILEGE)) // lint !e40
        {
            DEBUG_LOGGER.debug("administration command resource \"{}.{}\" is missing execute permission role existence", targetName, commandName);
            return false;
         }

        DEBUG_LOGGER.trace("admin authenticator returns success for execute permission role existence for \"{}.{}\"", targetName, commandName);
        return true;
    }

    /**
     * Returns null outside a transaction, and also when the transaction has no record, either
     * because nobody authenticated in it or because commit or rollback already deleted it.
     */
    public String getCurrentAuthenticatedPrincipal()
    {
        if (Transaction.isActive())
        {
            String tid = Transaction.getIdentifier().toString();
            KeyQuery<CurrentAuthenticatedPrincipal> keyQuery = getCurrentAuthenticatedPrincipalKeyQuery(tid);
            CurrentAuthenticatedPrincipal cap = keyQuery.getSingleResult(LockMode.NOLOCK);
            
            DEBUG_LOGGER.trace("current authenticated principal for active transaction \"{}\" is \"{}\"", tid, (cap == null ? "" : cap.authenticatedPrincipal));
            
            return (cap == null ? null : cap.authenticatedPrincipal);
        }

        DEBUG_LOGGER.trace("no active transaction, current authenticated principal is null");
        return null;
    }
    
    /**
     * Takes a write lock on the record for this transaction, creating it if needed, so a second
     * login in the same transaction overwrites the first name.
     */
    private static void setAuthenticatedPrincipalInCurrentTransaction(String authenticatedPrincipal)
    {
        if (Transaction.isActive())
        {
            String tid = Transaction.getIdentifier().toString();
            KeyQuery<CurrentAuthenticatedPrincipal> keyQuery = getCurrentAuthenticatedPrincipalKeyQuery(tid);
            CurrentAuthenticatedPrincipal cap = keyQuery.getOrCreateSingleResult(LockMode.WRITELOCK, null);
            
            cap.authenticatedPrincipal = authenticatedPrincipal;
            
            DEBUG_LOGGER.trace("set authenticated user for active transaction \"{}\" to \"{}\"", tid, authenticatedPrincipal);
            
            // Created for its callbacks: its onCommit and onRollback delete the record set above
            // so it does not outlive the transaction. Each successful login creates another one.
            new AuthenticatedPrincipalMaintainer();
        }
        else
            DEBUG_LOGGER.trace("no active transaction, not setting authenticated principal for transaction");
    }
    
    /**
     * Looks up without a lock and deletes the record if one exists.
     */
    private static void clearAuthenticatedPrincipalInCurrentTransaction()
    {
        if (Transaction.isActive())
        {
            String tid = Transaction.getIdentifier().toString();
            KeyQuery<CurrentAuthenticatedPrincipal> keyQuery = getCurrentAuthenticatedPrincipalKeyQuery(tid);
            CurrentAuthenticatedPrincipal cap = keyQuery.getSingleResult(LockMode.NOLOCK);
            
            // The null check lets several notifiers from repeated logins in one transaction run;
            // only the first finds a record to delete.
            if (cap != null)
                ManagedObject.delete(cap);
            
            DEBUG_LOGGER.trace("cleared authenticated principal for active transaction \"{}\"", tid);
        }
        else
            DEBUG_LOGGER.trace("no active transaction, not clearing authenticated principal for transaction");
    }
    
    /**
     * Defines, but does not run, a query on the unique transaction-identifier key; callers choose
     * get or get-or-create and the lock mode.
     */
    private static KeyQuery<CurrentAuthenticatedPrincipal> getCurrentAuthenticatedPrincipalKeyQuery(String tid)
    {
        KeyManager<CurrentAuthenticatedPrincipal> keyManager = new KeyManager<> ();
        KeyQuery<CurrentAuthenticatedPrincipal> keyQuery = keyManager.createKeyQuery(CurrentAuthenticatedPrincipal.class, CurrentAuthenticatedPrincipal.KEY_NAME);
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add(CurrentAuthenticatedPrincipal.TRANSACTION_ID_FIELD_NAME, tid);
        keyQuery.defineQuery(keyFieldValueList);
        
        return keyQuery;
    }
    
    /**
     * onPrepare does nothing; only the final commit or rollback triggers cleanup.
     */
    private static class AuthenticatedPrincipalMaintainer
        extends TransactionNotifier
    {
        public void onPrepare()
        {
        }
        
        public void onRollback()
        {
            clearAuthenticatedPrincipalInCurrentTransaction();
        }
         
        public void onCommit()
        {
            clearAuthenticatedPrincipalInCurrentTransaction();
        }         
    }
}
