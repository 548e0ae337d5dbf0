package com.tibco.ep.security.realm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.shiro.realm.AuthorizingRealm;

/**
 * The node's realms by name, with the trusted hosts manager and role manager they share. Realm
 * types are bound to their configuration interfaces by the {@link RealmInfoProvider}s found with
 * ServiceLoader.
 */
public final class ShiroRealmRegistry {
    private static ShiroRealmRegistry instance;
    
    public static synchronized ShiroRealmRegistry getInstance() {
        if (instance == null) {
            instance = new ShiroRealmRegistry();
            for (RealmInfoProvider provider : ServiceLoader.load(RealmInfoProvider.class)) {
                instance.realmBindings.put(provider.getRealmConfigInterface(), provider.getRealmImplClass());
            }
        }
        return instance;
    }
    
    private final Map<Class<? extends RealmConfig>, Class<? extends ConfigManagedRealm>> realmBindings = new HashMap<>();
    private final Map<String, AuthorizingRealm> realms = new HashMap<>();
    private final TrustedHostsManager trustedHostsManager = new TrustedHostsManager();
    private RoleManager roleManager;
    
    private ShiroRealmRegistry() {
    }
    
    public TrustedHostsManager getTrustedHostsManager() {
        return trustedHostsManager;
    }
    
    public synchronized RoleManager getRoleManager() {
        return roleManager;
    }
    
    public synchronized void setRoleManager(final RoleManager roleManager) {
        this.roleManager = roleManager;
    }
    
    /**
     * Builds the realm bound to the configuration's type, initializes it from the configuration
     * and registers it under the configuration's name.
     * 
     * @param config the realm configuration.
     * @return the new realm.
     * @throws SecurityRuntimeException if the name is taken or no realm type fits the configuration.
     */
    public synchronized AuthorizingRealm addRealm(final RealmConfig config) throws SecurityRuntimeException {
        if (realms.containsKey(config.getName())) {
            throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.REALM_ALREADY_EXISTS, config.getName()));
        }
        Class<? extends ConfigManagedRealm> implClass = null;
        for (Map.Entry<Class<? extends RealmConfig>, Class<? extends ConfigManagedRealm>> binding : realmBindings.entrySet()) {
            if (binding.getKey().isInstance(config)) {
                implClass = binding.getValue();
            }
        }
        if (implClass == null) {
            throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.REALM_NO_IMPLEMENTATION, config.getName()));
        }
        if (!AuthorizingRealm.class.isAssignableFrom(implClass)) {
            throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.REALM_WRONG_IMPL_TYPE, implClass.getName()));
        }
        final ConfigManagedRealm realm;
        try {
            realm = implClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.REALM_CTOR_ERROR, implClass.getName()), e);
        }
        realm.init(config, trustedHostsManager, roleManager);
        realms.put(config.getName(), (AuthorizingRealm) realm);
        return (AuthorizingRealm) realm;
    }
    
    /**
     * @param realmName the realm name.
     * @return the realm of that name, or null if there is none.
     */
    public synchronized AuthorizingRealm getRealm(final String realmName) {
        return realms.get(realmName);
    }
}
