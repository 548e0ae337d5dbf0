/*
 * Implements a Shiro account realm whose user records live as LocalPrincipal objects in shared
 * memory, keyed by realm name, while each engine caches Shiro accounts built from them in the
 * inherited users map for authentication and authorization. Administrative calls (add, remove,
 * update, change password, restore) write shared memory and then invoke a named directed target on
 * every engine so each engine can refresh its cache. init seeds principals from configuration only
 * when the realm has none yet. Authentication first asks the trusted hosts manager whether a
 * password check is needed at all. The three runtime flags are guarded by this object's monitor,
 * the cache by the inherited users lock, and realm-wide shared-memory work by a per-realm
 * RealmLock write lock taken in init, deinit, restore and the listing reads; backup and restore
 * move a serialized snapshot through a class allowlist.
 */
package com.tibco.ep.security.dtm.realm.local;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ObjectNotUniqueError;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.ktvmadmin.engine.EngineRecord;
import com.tibco.ep.dtm.dispatch.DirectedTarget;
import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;
import com.tibco.ep.dtm.logging.InternalErrorException;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.comm.SecureCommunicationServerConfig;
import com.tibco.ep.security.crypto.MasterSecretManager;
import com.tibco.ep.security.dtm.DTMMessageBundle;
import com.tibco.ep.security.realm.AuditHelpers;
import com.tibco.ep.security.realm.BasicAndClientAuthenticationFilter;
import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.RealmConfig;
import com.tibco.ep.security.realm.RoleManager;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAccount;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.SimpleCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.permission.RolePermissionResolver;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A local security realm whose principals are kept in shared memory.
 */
public class LocalRealm
    extends SimpleAccountRealm
    implements ConfigManagedRealm
{
    public static final String REALM_DESC = DTMMessageBundle.LOCAL_REALM_DESC;

    private static final Logger DEBUG_LOGGER = LoggerFactory.getLogger(LocalRealm.class);
    /**
     * Charset the credential matcher uses to turn char[] credentials back into strings before
     * decryption and hash verification.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Decides for each authentication whether the token is rejected, trusted without a password,
     * or must have its password checked; set in init and used by assertCredentialsMatch.
     */
    private TrustedHostsManager trustedHostsManager;

    /**
     * Supplies the permission set for each role name through the resolver installed in init.
     */
    private RoleManager roleManager;
    /**
     * Created once in init with this realm as argument and deleted in deinit; null means the
     * target is not currently registered.
     */
    private DirectedTarget addUserDirectedTarget;
    private DirectedTarget reloadRealmDirectedTarget;
    private DirectedTarget removeUserDirectedTarget;
    private DirectedTarget updateUserDirectedTarget;

    /**
     * Runtime options copied from configuration by init and update, or from a backup by restore;
     * every read and write of these three flags happens while holding this object's monitor.
     */
    private boolean allowSecureCommunicationClientAuthentication;
    private boolean requireTrustedHostMembership;
    private boolean requirePassword;

    /**
     * Replaces Shiro's plain equality matcher with one that decrypts incoming passwords when
     * needed and verifies them against the stored hashes.
     */
    public LocalRealm()
    {
    	setCredentialsMatcher(new LocalCredentialMatcher());
    }

    /**
     * Widens the inherited accessor to public; it reads only the cached Shiro account map, not
     * shared memory.
     */
    @Override
	public SimpleAccount getUser(String username) {
		return super.getUser(username);
	}

    /**
     * Synchronized so the value seen is the one last written by init, update or restore.
     */
    public boolean isAllowSecureCommunicationClientAuthentication()
    {
    	synchronized (this)
    	{
    		return allowSecureCommunicationClientAuthentication;
    	}
    }

    public boolean isRequireTrustedHostMembership()
    {
    	synchronized (this)
    	{
    		return requireTrustedHostMembership;
    	}
    }

    public boolean isRequirePassword()
    {
    	synchronized (this)
    	{
    		return requirePassword;
    	}
    }

    // ConfigManagedRealm interface
    //
	@Override
	public void init(RealmConfig realmConfig, TrustedHostsManager trustedHostsManager, RoleManager roleManager)
	{
		// Assertions run only when enabled; with them off, a config of another type simply leaves
		// requirePassword and the client-authentication flag unchanged, because only
		// LocalRealmConfig sets them.
		assert (realmConfig != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmConfig");
		assert ((realmConfig instanceof LocalRealmConfig) || (realmConfig instanceof AdminRealmConfig)) :
			MessageFormat.format(SecurityMessageBundle.REALM_WRONG_CONFIG_TYPE, LocalRealmConfig.class.getName(), realmConfig.getClass().getName());
		assert (trustedHostsManager != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "trustedHostsManager");
		assert (roleManager != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "roleManager");

		DEBUG_LOGGER.debug("initializing local realm {}", realmConfig.getName());

    	synchronized (this)
    	{
    		// The name must be set before any shared-memory query, because the principal queries
    		// and the RealmLock are all keyed by getName().
    		setName(realmConfig.getName());
			super.init();

			this.roleManager = roleManager;
    		this.trustedHostsManager = trustedHostsManager;

    		requireTrustedHostMembership = realmConfig.isRequireTrustedHostMembership();

    		// An AdminRealmConfig has no password or client-authentication options, so those two
    		// flags keep their earlier values, which on a first init are Java's default false.
    		if (realmConfig instanceof LocalRealmConfig)
    		{
    			requirePassword = ((LocalRealmConfig) realmConfig).isRequirePassword();
    			allowSecureCommunicationClientAuthentication =
    				((LocalRealmConfig) realmConfig).isAllowSecureCommunicationClientAuthentication();
    		}

    		// The null checks keep a repeated init from creating a second set of directed targets;
    		// deinit sets them back to null so a later init recreates them.
    		if (addUserDirectedTarget == null)
    		{
    			addUserDirectedTarget = new AddUserDirectedTarget(this);
    		}

    		if (reloadRealmDirectedTarget == null)
    		{
    			reloadRealmDirectedTarget = new ReloadRealmDirectedTarget(this);
    		}

    		if (removeUserDirectedTarget == null)
    		{
    			removeUserDirectedTarget = new RemoveUserDirectedTarget(this);
    		}

    		if (updateUserDirectedTarget == null)
    		{
    			updateUserDirectedTarget = new UpdateUserDirectedTarget(this);
    		}

    		// Role names on accounts are resolved to permissions through the RoleManager at check
    		// time; an unknown role gives an empty collection, so the resolver never returns null.
    		setRolePermissionResolver(new RolePermissionResolver() {

				@Override
				public Collection<Permission> resolvePermissionsInRole(String roleString)
				{
					Set<Permission> perms = LocalRealm.this.roleManager.getPermissionsForRole(roleString);
					return (perms == null) ? Collections.emptyList() : perms;
				}});
    	}

    	// use a write lock here to exclude other realms in the same monitor and cluster nodes that might
    	// be doing the same thing
    	lockRealmInSharedMemory();

		// Seeding happens only for a realm with no principals; once any exist, the configuration's
		// initial principals are ignored and the cache is filled from shared memory. The seeding
		// path needs no reload, because add() puts each new account straight into the cache.
		if (makeAllLocalPrincipalsQuery().cardinality() == 0)
			// local realm has no principals yet
		{
			DEBUG_LOGGER.debug("no local principals exist, creating from configuration initial principal list");
			if (realmConfig instanceof LocalRealmConfig)
			{
				initPrincipals((LocalRealmConfig) realmConfig);
			}
			else if (realmConfig instanceof AdminRealmConfig)
			{
				initPrincipals((AdminRealmConfig) realmConfig);
			}
		}
		else
			// local principals already exist in shared memory
		{
			DEBUG_LOGGER.debug("local principals already exist");
			loadShiroRealmUsers();
		}

		DEBUG_LOGGER.debug("initialized local realm {}", getName());
	}

	/**
	 * Creates a principal in shared memory and a cached account for each configured initial
	 * principal. One that fails (duplicate name, decryption or hashing error) is logged and
	 * skipped so the rest are still created; an expiry base of -1 starts each password's expiry
	 * clock now.
	 */
	private void initPrincipals(LocalRealmConfig realmConfig)
	{
		for (PrincipalConfig configPrincipal : realmConfig.getInitialPrincipals())
		{
			DEBUG_LOGGER.trace("adding new local principal {} in local realm {}", configPrincipal.getUserName(), getName());
			try
			{
				String hashedPassword = hashCredential(configPrincipal.getPassword());
				// The days value is widened to long before multiplying by 86,400,000 ms per day;
				// 90 days gives 7,776,000,000 ms, which would overflow int arithmetic (maximum
				// 2,147,483,647).
				add(new LocalAccount(createNewLocalPrincipal(
					configPrincipal.getUserName(),
					hashedPassword,
					(long) configPrincipal.getPasswordExpirationPeriodDays() * 24 * 60 * 60 * 1000,
					-1,
					configPrincipal.isLocked(),
					configPrincipal.getRoles())));
			}
			catch (SecurityRuntimeException e)
			{
				DEBUG_LOGGER.debug(
					"failed to add new local principal {} in local realm {}: {}",
					new Object[] {configPrincipal.getUserName(), getName(), e.getMessage(), e});
			}
		}
	}

	/**
	 * Decrypts the raw credential if it is in master-secret encrypted form, then hashes the clear
	 * text; either step may throw SecurityRuntimeException.
	 */
	private String hashCredential(String rawCredential)
		throws SecurityRuntimeException
	{
		return new CredentialHasher().hashCredential(MasterSecretManager.getInstance().decryptIfNeeded(rawCredential).toCharArray());
	}

	/**
	 * Same seeding as the other overload, but legacy entries already carry a hashed password, so
	 * nothing is hashed here, and they are never created locked.
	 */
	private void initPrincipals(AdminRealmConfig realmConfig)
	{
		// support old administrator realm config xml
		// upgrade old administrator realm config xml principals to local realm principals
		for (AdminPrincipalConfig configPrincipal : realmConfig.getPrincipals())
		{
			DEBUG_LOGGER.trace(
				"adding new local principal {} in local realm {} from legacy administrator principal",
				configPrincipal.getUserName(), getName());
			try
			{
				add(new LocalAccount(createNewLocalPrincipal(
					configPrincipal.getUserName(),
					configPrincipal.getHashedPassword(),
					(long) configPrincipal.getPasswordExpirationPeriodDays() * 24 * 60 * 60 * 1000,
					-1,
					false,
					configPrincipal.getRoles())));
			}
			catch (SecurityRuntimeException e)
			{
				DEBUG_LOGGER.debug(
					"failed to add new local principal {} in local realm {}: {}",
					new Object[] {configPrincipal.getUserName(), getName(), e.getMessage(), e});
			}
    	}
	}

	@Override
    public void update(RealmConfig activatingConfigRealm) {
		assert (activatingConfigRealm != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "activatingConfigRealm");
		assert ((activatingConfigRealm instanceof LocalRealmConfig) || (activatingConfigRealm instanceof AdminRealmConfig)) :
			MessageFormat.format(SecurityMessageBundle.REALM_WRONG_CONFIG_TYPE, LocalRealmConfig.class.getName(), activatingConfigRealm.getClass().getName());

		DEBUG_LOGGER.debug("updating local realm {} with new configuration", getName());

    	synchronized (this)
    	{
    		requireTrustedHostMembership = activatingConfigRealm.isRequireTrustedHostMembership();

    		if (activatingConfigRealm instanceof LocalRealmConfig)
    		{
    			requirePassword = ((LocalRealmConfig) activatingConfigRealm).isRequirePassword();
    			allowSecureCommunicationClientAuthentication =
    				((LocalRealmConfig) activatingConfigRealm).isAllowSecureCommunicationClientAuthentication();
    			if (((LocalRealmConfig) activatingConfigRealm).getInitialPrincipals().length > 0)
    			{
    				DEBUG_LOGGER.debug("local realm {} initial principals ignored during update", getName());
    			}
    		}
    	}

		DEBUG_LOGGER.debug("updated local realm {} with new configuration", getName());
	}

	@Override
	public void deinit(RealmConfig realmConfig)
	{
		// Unregisters the directed targets, empties the local Shiro cache, then deletes every
		// shared-memory principal of this realm, so a later init finds none and seeds again from
		// configuration.
		assert (realmConfig != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmConfig");

		DEBUG_LOGGER.debug("deinitializing local realm {}", getName());

    	synchronized (this)
    	{
    		if (addUserDirectedTarget != null)
    		{
    			ManagedObject.delete(addUserDirectedTarget);
    			addUserDirectedTarget = null;
    		}

    		if (removeUserDirectedTarget != null)
    		{
    			ManagedObject.delete(removeUserDirectedTarget);
    			removeUserDirectedTarget = null;
    		}

    		if (reloadRealmDirectedTarget != null)
    		{
    			ManagedObject.delete(reloadRealmDirectedTarget);
    			reloadRealmDirectedTarget = null;
    		}

    		if (updateUserDirectedTarget != null)
    		{
    			ManagedObject.delete(updateUserDirectedTarget);
    			updateUserDirectedTarget = null;
    		}
    	}

    	// The inherited users lock keeps concurrent authentication reads of the account map out
    	// while it is cleared.
    	USERS_LOCK.writeLock().lock();
    	try
    	{
    		users.clear();
    	}
    	finally
    	{
    		USERS_LOCK.writeLock().unlock();
    	}

    	// use a write lock here to exclude other realms in the same monitor and cluster nodes that might
    	// be doing the same thing
    	lockRealmInSharedMemory();

		// delete all local principals (for this local realm)
		for (LocalPrincipal localPrincipal : makeAllLocalPrincipalsQuery().getResults(LockMode.WRITELOCK))
		{
    		DEBUG_LOGGER.debug("removing principal {} from local realm {}", localPrincipal.name, getName());
			// Principals are fetched under a write lock so each one can be deleted in place.
			ManagedObject.delete(localPrincipal);
		}

    	DEBUG_LOGGER.debug("deinitialized local realm {}", getName());
	}

	@Override
	public AuthenticationFilter getFilter(SecureCommunicationServerConfig secureCommunicationSettings)
	{
		// Builds a new filter on each call; the flag is read under the monitor, and a later update
		// does not change filters already returned.
		DEBUG_LOGGER.debug("creating authentication filter for local realm {}", getName());

		synchronized (this)
		{
			return new BasicAndClientAuthenticationFilter(
				secureCommunicationSettings, allowSecureCommunicationClientAuthentication);
		}
	}

	@Override
	public void backup(OutputStream os, String streamDesc)
		throws IOException
	{
		// Writes one serialized SerializableLocalRealm holding the three flags and each
		// principal's stored fields, read under shared-memory read locks; passwords stay as stored
		// hashes. The caller keeps ownership of os, which is wrapped so closing the object stream
		// leaves it open.
		assert (os != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "os");
		assert (streamDesc != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "streamDesc");

		DEBUG_LOGGER.debug("backing up local realm {} to {}", getName(), streamDesc);

		List<SerializableLocalPrincipal> backupPrincipals = new ArrayList<>();
		for (LocalPrincipal localPrincipal : makeAllLocalPrincipalsQuery().getResults(LockMode.READLOCK))
		{
			SerializableLocalPrincipal backupPrincipal = new SerializableLocalPrincipal();
			backupPrincipal.name = localPrincipal.name;
			backupPrincipal.hashedPassword = localPrincipal.hashedPassword;
			backupPrincipal.passwordExpirationBaseMsecs = localPrincipal.passwordExpirationBaseMsecs;
			backupPrincipal.passwordExpirationPeriodMsecs = localPrincipal.passwordExpirationPeriodMsecs;
			backupPrincipal.locked = localPrincipal.locked;
			backupPrincipal.roles = localPrincipal.roles;
			backupPrincipals.add(backupPrincipal);
		}

		SerializableLocalRealm backupRealm = new SerializableLocalRealm();
		synchronized (this)
		{
			backupRealm.name = getName();
			backupRealm.requirePassword = requirePassword;
			backupRealm.requireTrustedHostMembership = requireTrustedHostMembership;
			backupRealm.allowSecureCommunicationClientAuthentication = allowSecureCommunicationClientAuthentication;
		}

		// An empty realm gives a zero-length array rather than null, so restore can iterate it
		// directly.
		backupRealm.principals = backupPrincipals.toArray(new SerializableLocalPrincipal[backupPrincipals.size()]);

		try
		{
			try (ObjectOutputStream oos = new ObjectOutputStream(new NonClosingOutputStream(os)))
			{
				oos.writeObject(backupRealm);
				// The explicit flush pushes buffered object data through to os, since the
				// wrapper's close does nothing.
				oos.flush();
			}
		}
		catch (IOException e)
		{
			// A write failure is rethrown with the realm name and stream description, keeping the
			// original exception as cause.
			throw new IOException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_BACKUP_ERROR, getName(), streamDesc), e);
		}

		DEBUG_LOGGER.debug("backed up local realm {} to {}", getName(), streamDesc);
	}

	@Override
	public void restore(InputStream is, String streamDesc)
		throws IOException
	{
		// Reads and checks the whole snapshot before touching shared memory, so a malformed,
		// filtered-out or wrong-realm stream leaves existing principals as they are. Only after
		// that are this realm's principals deleted and recreated, the flags restored and every
		// engine told to reload the realm.
		assert (is != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "is");
		assert (streamDesc != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "streamDesc");

		DEBUG_LOGGER.debug("restoring local realm {} from {}", getName(), streamDesc);
			
		SerializableLocalRealm backupRealm;
		try
		{
			try (ObjectInputStream ois = new ObjectInputStream(new NonClosingInputStream(is)))
			{
				// The filter must be set before readObject; a class it rejects makes readObject
				// throw InvalidClassException, an IOException that the outer catch wraps with the
				// realm name.
				ois.setObjectInputFilter(LocalRealm::checkBackupClass);
				Object backupRealmObj;
				try
				{
					backupRealmObj = ois.readObject();
				}
				catch (ClassNotFoundException e)
				{
					// A missing class is reported as a format error, and the
					// ClassNotFoundException is not kept as cause.
					throw new IOException(DTMMessageBundle.LOCAL_REALM_BACKUP_FORMAT_ERROR);
				}

				if (!(backupRealmObj instanceof SerializableLocalRealm))
				{
					throw new IOException(DTMMessageBundle.LOCAL_REALM_BACKUP_FORMAT_ERROR);
				}

				backupRealm = (SerializableLocalRealm) backupRealmObj;

				// A snapshot taken from a realm with a different name is refused before any
				// principal is deleted.
				if (!backupRealm.name.equals(getName()))
				{
					throw new IOException(
						MessageFormat.format(DTMMessageBundle.LOCAL_REALM_BACKUP_NAME_MISMATCH_ERROR, getName(), backupRealm.name));
				}
			}
		}
		catch (IOException e)
		{
			throw new IOException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_RESTORE_ERROR, getName(), streamDesc), e);
		}

    	// use a write lock here to exclude other realms in the same monitor and cluster nodes that might
    	// be doing the same thing
    	lockRealmInSharedMemory();

		// delete all the old local principals for this local realm
		for (LocalPrincipal localPrincipal : makeAllLocalPrincipalsQuery().getResults(LockMode.WRITELOCK))
		{
    		DEBUG_LOGGER.trace("removing principal {} from local realm {}", localPrincipal.name, getName());
			ManagedObject.delete(localPrincipal);
		}

		// create new principals from the input backup stream
        try
        {
	        // Expiry bases come from the backup instead of -1, so restored passwords keep their
	        // original expiry clock. A duplicate name inside the snapshot raises
	        // SecurityRuntimeException, rethrown as IOException, after the principals before it
	        // have already been created.
	        for (SerializableLocalPrincipal backupPrincipal : backupRealm.principals)
	        {
	    		add(new LocalAccount(createNewLocalPrincipal(
	    			backupPrincipal.name, backupPrincipal.hashedPassword, backupPrincipal.passwordExpirationPeriodMsecs,
	    			backupPrincipal.passwordExpirationBaseMsecs, backupPrincipal.locked, backupPrincipal.roles)));
	        }
        }
        catch (SecurityRuntimeException e)
        {
			throw new IOException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_RESTORE_ERROR, getName(), streamDesc), e);
        }

        // restore the runtime settings from the backup
        synchronized (this)
        {
        	requirePassword = backupRealm.requirePassword;
        	requireTrustedHostMembership = backupRealm.requireTrustedHostMembership;
        	allowSecureCommunicationClientAuthentication = backupRealm.allowSecureCommunicationClientAuthentication;
        }

		// Sent with a null parameter; engines that do not have the realm loaded are skipped inside
		// notifyEngines.
		notifyEnginesToReloadRealm();

        DEBUG_LOGGER.debug("restored local realm {} from {}", getName(), streamDesc);
	}

	/**
	 * Deserialization filter callback. Calls carrying no class stay UNDECIDED instead of being
	 * rejected. Array types are unwrapped to their element type, so String[] and
	 * SerializableLocalPrincipal[] pass, and any class other than the two snapshot classes, String
	 * and primitives is rejected. A new field type in the snapshot classes must be added here.
	 */
	private static ObjectInputFilter.Status checkBackupClass(ObjectInputFilter.FilterInfo info)
	{
		Class<?> clazz = info.serialClass();
		if (clazz == null)
		{
			return ObjectInputFilter.Status.UNDECIDED;
		}
		while (clazz.isArray())
		{
			clazz = clazz.getComponentType();
		}
		if (clazz == SerializableLocalRealm.class || clazz == SerializableLocalPrincipal.class ||
			clazz == String.class || clazz.isPrimitive())
		{
			return ObjectInputFilter.Status.ALLOWED;
		}
		return ObjectInputFilter.Status.REJECTED;
	}

    /**
     * Gets or creates the single RealmLock for this realm name through the "ByRealm" key and
     * write-locks it; callers ignore the returned object and make the call only for the lock it
     * takes.
     */
    private RealmLock lockRealmInSharedMemory() {
		// use a write lock here to exclude other nodes that might be doing
		// the same thing
		KeyManager<RealmLock> keyManager = new KeyManager<>();
		KeyQuery<RealmLock> keyQuery = keyManager.createKeyQuery(RealmLock.class, "ByRealm");
		KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
		keyFieldValueList.add("owningRealmName", getName());
		keyQuery.defineQuery(keyFieldValueList);
		return keyQuery.getOrCreateSingleResult(LockMode.WRITELOCK, null);
	}

	// Realm interface
    //
	public void addUser(String name, String password, long passwordExpirationPeriodMillis, boolean locked, String[] roles)
		throws SecurityRuntimeException
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");
		assert (password != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "password");

		DEBUG_LOGGER.debug("adding new user {} in local realm {}", name, getName());

        createNewLocalPrincipal(name, hashCredential(password), passwordExpirationPeriodMillis, -1, locked, roles);

        DEBUG_LOGGER.debug("added new user {} in local realm {}", name, getName());
		notifyEnginesToAddUser(name);

	}

	/**
	 * A realm/name pair that already exists is signalled by ObjectNotUniqueError from the
	 * LocalPrincipal constructor and becomes a "user already exists" error. A period of zero or
	 * less is not written, and a base of -1 means the expiry clock starts now.
	 */
	private LocalPrincipal createNewLocalPrincipal(String userName, String hashedPassword, long passwordExpirationPeriodMsecs, long passwordExpirationBaseMsecs, boolean locked, String[] roles)
		throws SecurityRuntimeException
	{
		LocalPrincipal principal;
		try
		{
			principal = new LocalPrincipal(getName(), userName);
		}
		catch (ObjectNotUniqueError e)
		{
			throw new SecurityRuntimeException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_USER_ALREADY_EXISTS, userName));
		}

		principal.hashedPassword = hashedPassword;
		principal.roles = roles;
        principal.locked = locked;
        if (passwordExpirationPeriodMsecs > 0)
        {
        	principal.passwordExpirationPeriodMsecs = passwordExpirationPeriodMsecs;
        }

        if (passwordExpirationBaseMsecs == -1)
        {
        	principal.passwordExpirationBaseMsecs = System.currentTimeMillis();
        }
        else
        {
        	principal.passwordExpirationBaseMsecs = passwordExpirationBaseMsecs;
        }

        return principal;
	}

	public void removeUser(String name)
		throws SecurityRuntimeException
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");

		DEBUG_LOGGER.debug("removing user {} from local realm {}", name, getName());

		// The write lock on the found principal is held while the count is checked and the
		// principal is deleted.
		LocalPrincipal principal = makeSingleLocalPrincipalQuery(name).getSingleResult(LockMode.WRITELOCK);
		if (principal == null)
		{
			throw new SecurityRuntimeException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_NO_SUCH_USER, name));
		}

    	// The user was just found, so a count of 1 means this user is the realm's only principal;
    	// that case is refused, so this method never empties a realm.
    	if (makeAllLocalPrincipalsQuery().cardinality() == 1)
    	{
    		throw new SecurityRuntimeException(
    			MessageFormat.format(DTMMessageBundle.LOCAL_REALM_REMOVE_LAST_USER, name));
    	}

		ManagedObject.delete(principal);

        DEBUG_LOGGER.debug("removed user {} from local realm {}", name, getName());
		notifyEnginesToRemoveUser(name);
	}

	/**
	 * Changes the expiry period, lock state and roles, but never the password or expiry base. If
	 * all three already match (roles compared element by element, with null equal to null),
	 * nothing is written and no engine is notified.
	 */
	public void updateUser(String name, long passwordExpirationPeriodMillis, boolean locked, String[] roles)
		throws SecurityRuntimeException
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");

        DEBUG_LOGGER.debug("updating user {} in local realm {}", name, getName());

		LocalPrincipal principal = makeSingleLocalPrincipalQuery(name).getSingleResult(LockMode.WRITELOCK);
		if (principal == null)
		{
			throw new SecurityRuntimeException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_NO_SUCH_USER, name));
		}

		if (principal.passwordExpirationPeriodMsecs == passwordExpirationPeriodMillis &&
			principal.locked == locked &&
			Arrays.equals(principal.roles,  roles))
			// everything the same, don't notify
		{
			DEBUG_LOGGER.debug(
				"existing and updated settings are the same, no changes for user {} in local realm {}", name, getName());
		}
		else
		{
			// A zero or negative period is stored as 0, which LocalAccount treats as never
			// expiring; for example -5 becomes 0.
			principal.passwordExpirationPeriodMsecs = (passwordExpirationPeriodMillis <= 0) ? 0 : passwordExpirationPeriodMillis;
	        principal.locked = locked;
	        principal.roles = roles;

	        DEBUG_LOGGER.debug("updated user {} in local realm {}", name, getName());
			notifyEnginesToUpdateUser(name);
		}
	}

	/**
	 * The incoming password may be master-secret encrypted and is decrypted first. Setting the
	 * same password does nothing and does not restart expiry; otherwise the new hash is stored and
	 * the expiry base is reset to now, so a 30-day period runs 30 days from this change.
	 */
	public void changeUserPassword(String name, String newPassword)
		throws SecurityRuntimeException
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");
		assert (newPassword != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "newPassword");

		DEBUG_LOGGER.debug("changing hashedPassword for user {} in local realm {}", name, getName());

		LocalPrincipal principal = makeSingleLocalPrincipalQuery(name).getSingleResult(LockMode.WRITELOCK);
		if (principal == null)
		{
			throw new SecurityRuntimeException(
				MessageFormat.format(DTMMessageBundle.LOCAL_REALM_NO_SUCH_USER, name));
		}

		String decryptedNewPassword = MasterSecretManager.getInstance().decryptIfNeeded(newPassword);

		if (new CredentialHasher().verifyCredential(
			decryptedNewPassword.toCharArray(),
			principal.hashedPassword))
			// if the new password and existing password are identical, just ignore the request
		{
			DEBUG_LOGGER.debug(
				"existing and new passwords are the same, no changes for user {} in local realm {}",
				name, getName());
		}
		else
		{
			principal.hashedPassword = hashCredential(decryptedNewPassword);
	        principal.passwordExpirationBaseMsecs = System.currentTimeMillis();

	        DEBUG_LOGGER.debug("changed password for user {} in local realm {}", name, getName());
			notifyEnginesToUpdateUser(name);
		}
	}

	/**
	 * Returns the shared-memory principal objects of this realm themselves, read-locked, after
	 * taking the realm lock; nothing is copied into the list.
	 */
	public Collection<LocalPrincipal> getUsers()
	{
		// don't cache this information, just go to shared memory, not scalable but guaranteed up-to-date
		lockRealmInSharedMemory();

		Collection<LocalPrincipal> principals = new ArrayList<>();
		for (LocalPrincipal localPrincipal : makeAllLocalPrincipalsQuery().getResults(LockMode.READLOCK))
		{
			principals.add(localPrincipal);
		}

		return principals;
	}

	public LocalPrincipal getUserReadOnly(String name)
	{
		// don't cache this information, just go to shared memory, not scalable but guaranteed up-to-date
		lockRealmInSharedMemory();

		// Returns null when the name does not exist in this realm.
		return makeSingleLocalPrincipalQuery(name).getSingleResult(LockMode.READLOCK);
	}

    /**
     * Selects every principal whose owningRealmName equals this realm's name; used for counts,
     * listings, backup and bulk deletes.
     */
    KeyQuery<LocalPrincipal> makeAllLocalPrincipalsQuery() {
		KeyManager<LocalPrincipal> keyManager = new KeyManager<>();
		KeyQuery<LocalPrincipal> keyQuery = keyManager.createKeyQuery(LocalPrincipal.class, "ByRealm");

		KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
		keyFieldValueList.add("owningRealmName", getName());
		keyQuery.defineQuery(keyFieldValueList);

		return keyQuery;
	}

	/**
	 * Matches at most one principal by realm and user name, so the same user name in another realm
	 * is a separate principal.
	 */
	KeyQuery<LocalPrincipal> makeSingleLocalPrincipalQuery(String principal) {
		KeyManager<LocalPrincipal> keyManager = new KeyManager<>();
		KeyQuery<LocalPrincipal> keyQuery = keyManager.createKeyQuery(LocalPrincipal.class, "ByRealmAndName");

		KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
		keyFieldValueList.add("owningRealmName", getName());
		keyFieldValueList.add("name", principal);
		keyQuery.defineQuery(keyFieldValueList);

		return keyQuery;
	}

    // ShiroRealm interface
    //
    @Override
	public boolean isPermitted(PrincipalCollection principals, Permission permission)
	{
    	// Each public check fetches AuthorizationInfo once and goes through the private overloads
    	// below, so denied checks are audited.
    	return isPermitted(principals, permission, getAuthorizationInfo(principals));
	}

	@Override
	public boolean[] isPermitted(PrincipalCollection subjectPrincipal, List<Permission> permissions)
	{
		AuthorizationInfo info = getAuthorizationInfo(subjectPrincipal);
		boolean[] result = null;
        // The result array follows the list order; a null or empty list gives an empty array,
        // never null.
        if ((permissions != null) && !permissions.isEmpty()) {
            int size = permissions.size();
            int i = 0;
            result = new boolean[size];
            for (Permission p : permissions) {
                result[i++] = isPermitted(subjectPrincipal, p, info);
            }
        } else {
            result = new boolean[0];
        }

        return result;
	}

	@Override
	public boolean isPermittedAll(PrincipalCollection subjectPrincipal,	Collection<Permission> permissions)
	{
		AuthorizationInfo info = getAuthorizationInfo(subjectPrincipal);
        // A null or empty collection counts as all permitted.
        if ((permissions != null) && !permissions.isEmpty())
        {
            for (Permission p : permissions)
            {
                if (!isPermitted(subjectPrincipal, p, info)) {
                    return false;
                }
            }
        }
        return true;
	}

	@Override
	public void checkPermission(PrincipalCollection principal, Permission permission)
			throws AuthorizationException
	{
		checkPermission(principal, permission, getAuthorizationInfo(principal));
	}

	@Override
	public void checkPermissions(PrincipalCollection subjectPrincipal,
			Collection<Permission> permissions) throws AuthorizationException
	{
		AuthorizationInfo info = getAuthorizationInfo(subjectPrincipal);
        // Throws UnauthorizedException at the first denied permission; the remaining ones are not
        // checked.
        if ((permissions != null) && !permissions.isEmpty()) {
            for (Permission p : permissions) {
                checkPermission(subjectPrincipal, p, info);
            }
        }
	}

	private void checkPermission(PrincipalCollection principal, Permission permission, AuthorizationInfo info)
			throws AuthorizationException
	{
		if (!isPermitted(principal, permission, info)) {
		    throw new UnauthorizedException(SecurityMessageBundle.REALM_PERMISSION_DENIED);
		}
	}

	/**
	 * A null AuthorizationInfo counts as denied and is audited. Otherwise the two-argument
	 * isPermitted is found by reflection, walking from the runtime class up through superclasses
	 * to the first one that declares it, made accessible and invoked. A lookup or invocation
	 * failure is logged and returns false without an audit entry.
	 */
	private boolean isPermitted(PrincipalCollection principals,
			Permission permission, AuthorizationInfo info)
	{
        if (info == null) {
        	AuditHelpers.auditAuthorizationFailure(getName(), principals, permission);
            return false;
        }

        boolean res = false;

        // invoke local impl method - isPermitted
        Method m = null;
        Class<?> c = this.getClass();
        while (c != null) {
            try {
                m = c.getDeclaredMethod("isPermitted", Permission.class, AuthorizationInfo.class);
                m.setAccessible(true);
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
                continue;
            }
            break;
        }
        if (m == null) {
            DEBUG_LOGGER.debug("internal error: no isPermitted method found");
            return false;
        }

        try {
        	res = (Boolean) m.invoke(this,permission,info);
		} catch (IllegalAccessException | InvocationTargetException e) {
	    	DEBUG_LOGGER.debug("internal error: unexpected error from isPermitted: {}"+e);
	    	return false;
		}

        if (!res) {
        	AuditHelpers.auditAuthorizationFailure(getName(), principals, permission);
        }
        return res;
	}

	@Override
	public boolean hasRole(PrincipalCollection principals, String roleIdentifier) {
		return hasRole(principals, roleIdentifier, getAuthorizationInfo(principals));
	}

	@Override
	public boolean[] hasRoles(PrincipalCollection principals, List<String> roleIdentifiers)
	{
		AuthorizationInfo info = getAuthorizationInfo(principals);
	        boolean[] result = null;
	        // Same ordering and empty-array rule as the permission array check above.
	        if (roleIdentifiers != null && !roleIdentifiers.isEmpty()) {
	            int size = roleIdentifiers.size();
	            int i = 0;
	            result = new boolean[size];
	            for (String roleName : roleIdentifiers) {
	                result[i++] = hasRole(principals, roleName, info);
	            }
	        } else {
	            result = new boolean[0];
	        }

	        return result;
	}

	@Override
	public boolean hasAllRoles(PrincipalCollection principals, Collection<String> roleIdentifiers) {
		AuthorizationInfo info = getAuthorizationInfo(principals);
        // A null or empty collection counts as holding all roles.
        if (roleIdentifiers != null && !roleIdentifiers.isEmpty())
        {
            for (String roleName : roleIdentifiers)
            {
                if (!hasRole(principals, roleName, info)) {
                    return false;
                }
            }
        }
        return true;
	}

	public void checkRole(PrincipalCollection principals, String role)
			throws AuthorizationException
	{
		checkRole(principals, role, getAuthorizationInfo(principals));
	}

	public void checkRoles(PrincipalCollection principals, Collection<String> roles)
			throws AuthorizationException
	{
		AuthorizationInfo info = getAuthorizationInfo(principals);
        if (roles != null && !roles.isEmpty()) {
            for (String roleName : roles) {
                checkRole(principals, roleName, info);
            }
        }
	}

	private void checkRole(PrincipalCollection principals, String role, AuthorizationInfo info)
	{
		 if (!hasRole(principals, role, info)) {
	            throw new UnauthorizedException(SecurityMessageBundle.REALM_PERMISSION_DENIED);
	     }
	}

	/**
	 * Uses the inherited two-argument hasRole and audits each missing role together with the
	 * principals and role name.
	 */
	private boolean hasRole(
		PrincipalCollection principals,
		String roleIdentifier,
		AuthorizationInfo info)
	{
		boolean res = hasRole(roleIdentifier, info);
		if (!res)
		{
			AuditHelpers.auditRoleMembershipFailure(getName(), principals, roleIdentifier);
		}
		return res;
	}

	/**
	 * The inherited lookup reads the cached account map and throws for locked accounts and for
	 * expired credentials; both cases are audited and rethrown. A null result means the user is
	 * not cached and is audited before being returned.
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
		throws AuthenticationException
	{
		UsernamePasswordToken upToken = (UsernamePasswordToken) token;
		try
		{
			AuthenticationInfo info = super.doGetAuthenticationInfo(token);
			if (info == null)
			{
				AuditHelpers.auditAuthenticationFailureMissingUser(getName(), upToken.getUsername());
			}
			return info;
		}
		catch (LockedAccountException e)
		{
			AuditHelpers.auditAuthenticationFailureAccountLocked(getName(), upToken);
			throw e;
		}
		catch (ExpiredCredentialsException e)
		{
			AuditHelpers.auditAuthenticationFailureExpiredPassword(getName(), upToken);
			throw e;
		}
	}

	/**
	 * Runs once the account has been found. The trusted hosts manager weighs the three flags and
	 * the token, and its answer decides whether the password is compared at all.
	 */
	@Override
	protected void assertCredentialsMatch(AuthenticationToken authenticationToken, AuthenticationInfo info)
		throws AuthenticationException
	{
		if (!supports(authenticationToken))
		{
    		DEBUG_LOGGER.debug(
    			"credential matcher failure, unsupported authentication token type {}",
    			authenticationToken.getClass().getName());
    		throw new AuthenticationException(SecurityMessageBundle.REALM_INVALID_CREDENTIALS);
		}

		UsernamePasswordToken upToken = (UsernamePasswordToken) authenticationToken;

		TrustedHostsManager.TrustStatus status;
    	synchronized (this)
    	{
    		status = trustedHostsManager.checkTrustStatus(
    			requireTrustedHostMembership, requirePassword, allowSecureCommunicationClientAuthentication,
    			upToken, getName());
    	}

		switch (status)
		{
		case REJECTED:
			DEBUG_LOGGER.debug("trusted host manager rejects \"{}\" authentication token", upToken.getUsername());
			throw new AuthenticationException(SecurityMessageBundle.REALM_INVALID_CREDENTIALS);
		case CHECK_PASSWORD:
			// trusted host manager does require password verification from the security realm
			DEBUG_LOGGER.trace(
				"trusted host manager requires credential verification for \"{}\" authentication token",
				upToken.getUsername());
    		try
    		{
    			super.assertCredentialsMatch(authenticationToken, info); // throws AuthenticationException
    		}
    		catch (IncorrectCredentialsException e)
    		{
            	AuditHelpers.auditAuthenticationFailureBadPassword(
            		getName(),
            		upToken.getUsername());
            	// After auditing, the exception is replaced by one carrying only the generic
            	// invalid-credentials message.
            	throw new IncorrectCredentialsException(SecurityMessageBundle.REALM_INVALID_CREDENTIALS);
    		}
			break;
		// A trusted client is accepted without comparing its password.
		case TRUSTED:
			DEBUG_LOGGER.trace(
				"trusted host manager trusts client, no credential verification for \"{}\" authentication token required",
				upToken.getUsername());
			break;
		// Any other status value fails the authentication.
		default:
    		DEBUG_LOGGER.debug(
    			"unknown trusted host status \"{}\", cannot verify authentication token for \"{}\"",
    			status, upToken.getUsername());
			throw new AuthenticationException(
				MessageFormat.format(SecurityMessageBundle.REALM_UNKNOWN_ENUM, status));
		}
	}

	/**
	 * Collects the name of each EngineRecord plus the administration engine; the set drops the
	 * duplicate if the administration engine also has a record.
	 */
	private Set<String> getEngineNames()
	{
		Set<String> engines = new HashSet<>();
		for (EngineRecord er : ManagedObject.extent(EngineRecord.class))
		{
			engines.add(er.name);
		}

		// also notify the administration engine
		engines.add("System::administration");

		return engines;
	}

	private void notifyEnginesToReloadRealm()
	{
		notifyEngines(LocalRealmDirectedTarget.getDirectedTargetName(getName(), "reloadRealm"), null);
	}

	private void notifyEnginesToAddUser(String userName)
	{
		notifyEnginesUser(LocalRealmDirectedTarget.getDirectedTargetName(getName(), "addUser"), userName);
	}

	private void notifyEnginesToRemoveUser(String userName)
	{
		notifyEnginesUser(LocalRealmDirectedTarget.getDirectedTargetName(getName(), "removeUser"), userName);
	}

	private void notifyEnginesToUpdateUser(String userName)
	{
		notifyEnginesUser(LocalRealmDirectedTarget.getDirectedTargetName(getName(), "updateUser"), userName);
	}

	/**
	 * Wraps the user name in the parameter object passed to the user directed targets; reload
	 * passes null instead.
	 */
	private void notifyEnginesUser(String operationName, String userName)
	{
		UserDirectedTargetParameter param = new UserDirectedTargetParameter();
		param.userName = userName;

		notifyEngines(operationName, param);
	}

	/**
	 * Invokes the directed target on each engine in set order. A ResourceUnavailableException
	 * cause means the realm is not loaded there and that engine is skipped; any other failure
	 * throws InternalErrorException, and the engines not yet reached are not notified.
	 */
	private void notifyEngines(String operationName, DirectedTargetParameter param)
	{
		for (String engineName : getEngineNames())
		{
			try
			{
				DirectedTarget.invoke(operationName, engineName, param);
			}
			catch (ReflectiveOperationException e)
			{
				if (e.getCause() instanceof ResourceUnavailableException)
				{
                    DEBUG_LOGGER.trace("realm \"{}\" not loaded on engine {}, notification ignored", getName(), engineName);
				}
				else
				{
					throw new InternalErrorException(
						MessageFormat.format(DTMMessageBundle.LOCAL_REALM_DIRECTED_TARGET_INVOKE_ERROR, getName()), e);
				}
			}
		}
	}

	/**
	 * Rebuilds the whole cache from shared memory. The write lock is held from clear to the last
	 * add, so readers never see the emptied map.
	 */
	void loadShiroRealmUsers()
	{
		DEBUG_LOGGER.debug("loading Shiro users from principals in local realm {}", getName());

		USERS_LOCK.writeLock().lock();
		try
		{
			users.clear();
			for (LocalPrincipal localPrincipal : makeAllLocalPrincipalsQuery().getResults(LockMode.READLOCK))
			{
				add(new LocalAccount(localPrincipal));
			}
		}
		finally
		{
			USERS_LOCK.writeLock().unlock();
		}

		DEBUG_LOGGER.debug("loaded Shiro users from principals in local realm {}", getName());
	}

	/**
	 * Caches one account read from shared memory; if the principal has already been removed,
	 * nothing is added.
	 */
	void addUserToShiroRealm(String name)
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");

		DEBUG_LOGGER.debug("adding Shiro user {} to local realm {}", name, getName());
		LocalPrincipal localPrincipal = makeSingleLocalPrincipalQuery(name).getSingleResult(LockMode.READLOCK);
		if (localPrincipal != null)
		{
			add(new LocalAccount(localPrincipal));
		}
		DEBUG_LOGGER.debug("added Shiro user {} to local realm {}", name, getName());
	}

	/**
	 * Drops the cached account; a name that is not cached changes nothing.
	 */
	void removeUserFromShiroRealm(String name)
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");

		DEBUG_LOGGER.debug("removing Shiro user {} from local realm {}", name, getName());
		USERS_LOCK.writeLock().lock();
		try
		{
			users.remove(name);
		}
		finally
		{
			USERS_LOCK.writeLock().unlock();
		}
		DEBUG_LOGGER.debug("removed Shiro user {} from local realm {}", name, getName());
	}

	/**
	 * Replaces the cached account with one built from current shared-memory state, so new roles,
	 * lock state and expiry take effect; if the principal no longer exists, the old entry stays in
	 * the cache.
	 */
	void updateUserInShiroRealm(String name)
	{
		assert (name != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "name");

		DEBUG_LOGGER.debug("updating Shiro user {} in local realm {}", name, getName());
		USERS_LOCK.writeLock().lock();
		try
		{
			LocalPrincipal localPrincipal = makeSingleLocalPrincipalQuery(name).getSingleResult(LockMode.READLOCK);
			if (localPrincipal != null)
			{
				users.put(name, new LocalAccount(localPrincipal));
			}

		}
		finally
		{
			USERS_LOCK.writeLock().unlock();
		}
		DEBUG_LOGGER.debug("updated Shiro user {} in local realm {}", name, getName());
	}

	/**
	 * Shiro account built from a principal: the credentials are the stored hash, roles become a
	 * set (null roles stay null), and the expiry instant is fixed when the account is built, so
	 * later changes in shared memory apply only after the account is rebuilt.
	 */
	private class LocalAccount
		extends SimpleAccount
	{
		private static final long serialVersionUID = 8451673326075670662L;

		private final long passwordExpirationTimeMsecs;

		private LocalAccount(LocalPrincipal principal)
        {
            super(
            	principal.name,
            	principal.hashedPassword,
            	LocalRealm.this.getName(),
            	principal.roles == null ? null : CollectionUtils.asSet(principal.roles),
            	null);
            setLocked(principal.locked);

            // store the expiration time when the account is created; 0 means the password never expires
            passwordExpirationTimeMsecs =
            	(principal.passwordExpirationPeriodMsecs == 0) ?
            		0 :
            		principal.passwordExpirationBaseMsecs + principal.passwordExpirationPeriodMsecs;
        }

		@Override
		public boolean isCredentialsExpired()
		{
			// For example, a base of 1,000,000 and a period of 86,400,000 give an expiry at
			// 87,400,000; from that millisecond on, the credentials count as expired.
			return (passwordExpirationTimeMsecs == 0) ?
				false :
				System.currentTimeMillis() >= passwordExpirationTimeMsecs;
		}
	}

	/**
	 * Credentials that are not String or char[] fall back to plain equals. Text credentials become
	 * strings; the token password is decrypted if it is master-secret encrypted, or used as is
	 * when decryption fails, and is then verified against the stored hash. A hashing error counts
	 * as a mismatch.
	 */
	private class LocalCredentialMatcher
		extends SimpleCredentialsMatcher
	{
		@Override
		protected boolean equals(Object tokenCredentials, Object accountCredentials)
		{
			if (!((tokenCredentials instanceof String) || (tokenCredentials instanceof char[])) ||
				!((accountCredentials instanceof String) || (accountCredentials instanceof char[])))
			{
				boolean success = accountCredentials.equals(tokenCredentials);
				if (success)
				{
					DEBUG_LOGGER.trace("credential verification succeeded");
				}
				else
				{
					DEBUG_LOGGER.debug("credential verification failed");
				}
				return success;
			}

			String stringTokenCredentials =
				(tokenCredentials instanceof String) ?
					(String) tokenCredentials :
					new String(toBytes(tokenCredentials), UTF_8);

			String stringAccountCredentials =
				(tokenCredentials instanceof String) ?
					(String) accountCredentials :
					new String(toBytes(accountCredentials), UTF_8);

			char[] clearTokenCredentials;
			try
			{
				clearTokenCredentials =
					MasterSecretManager.getInstance().decryptIfNeeded(stringTokenCredentials).toCharArray();
			}
			catch (SecurityRuntimeException e)
			{
				DEBUG_LOGGER.debug(
					"incoming password decryption failed, using password undecrypted: {}", e.getMessage(), e);
				clearTokenCredentials = stringTokenCredentials.toCharArray();
			}

			boolean success;
			try
			{
				success =
					new CredentialHasher().verifyCredential(clearTokenCredentials, stringAccountCredentials);
			}
			catch (SecurityRuntimeException e)
			{
				DEBUG_LOGGER.debug("hashed password could not be checked against: {}", e.getMessage(), e);
				return false;
			}
			if (success)
			{
				DEBUG_LOGGER.trace("credential verification succeeded");
			}
			else
			{
				DEBUG_LOGGER.debug("credential verification failed");
			}
			return success;
		}
	}

	/**
	 * Backup snapshot of one realm. The fixed serialVersionUID must stay the same for earlier
	 * backup streams to stay readable, and any new field type must also be allowed by
	 * checkBackupClass or restore rejects the stream.
	 */
	public static class SerializableLocalRealm
		implements Serializable
	{
		private static final long serialVersionUID = 103L;

		String name;

		// runtime options for the realm
		boolean allowSecureCommunicationClientAuthentication;
		boolean requireTrustedHostMembership;
		boolean requirePassword;

		// names, roles and passwords for principals in the realm, backed up and restored with the data
		SerializableLocalPrincipal[] principals;
	}

	/**
	 * Backup record for one principal: the stored hash rather than a clear password, the expiry
	 * base and period in milliseconds, lock state and role names.
	 */
	public static class SerializableLocalPrincipal
		implements Serializable
	{
		private static final long serialVersionUID = 103L;

		String name;
		String hashedPassword;
		long passwordExpirationBaseMsecs;
		long passwordExpirationPeriodMsecs;
		boolean locked;
		String[] roles;
	}

	/**
	 * Lets try-with-resources close the ObjectOutputStream without closing the caller's stream.
	 * close does nothing, not even flush, which is why backup flushes explicitly.
	 */
	private class NonClosingOutputStream
		extends FilterOutputStream
	{
		public NonClosingOutputStream(OutputStream wrapped)
		{
			super(wrapped);
		}

		@Override
		public void close() {}
	}

	/**
	 * Input counterpart: the caller's stream stays open after the ObjectInputStream around it is
	 * closed.
	 */
	private class NonClosingInputStream
		extends FilterInputStream
	{
		public NonClosingInputStream(InputStream wrapped)
		{
			super(wrapped);
		}

		@Override
		public void close() {}
	}
}
