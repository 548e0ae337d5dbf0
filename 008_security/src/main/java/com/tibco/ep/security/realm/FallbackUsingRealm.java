package com.tibco.ep.security.realm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.AllowAllCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Similar to a normal AuthorizingRealm, but the realm does not accept credentials
 * directly, rather it uses a configured authentication delegate to carry out
 * the authentication and authorization.
 * 
 * Trusted host inspection is done by the realm itself and not the effective
 * realm.
 * 
 */
public abstract class FallbackUsingRealm extends AuthorizingRealm {
    /**
     * Logger named after the concrete subclass.
     */
    private final Logger debugLogger = LoggerFactory.getLogger(getClass());
    
    /**
     * The Shiro Realm that implements the authentication and authorization
     * returned by this class (same thing).
     */
    private AuthorizingRealm fallbackAuthenticationRealm;
    
    /**
     * The trusted hosts manager.
     */
    private TrustedHostsManager trustedHostsManager;
    
    /**
     * Whether the client needs to be listed as a trusted host or not.
     */
    private boolean requireTrustedHostMembership;
    
    /**
     * Default constructor that initializes the base AuthorizingRealm class that
     * does all the work.
     */
    public FallbackUsingRealm () {
        super();
        
        // credentials are matched by the fallback realm, so any credential
        // is accepted here
        setCredentialsMatcher(new AllowAllCredentialsMatcher());
    }
    
    /**
     * Every field and every delegated call share this object's monitor, so swapping the fallback
     * realm cannot interleave with a check in progress. This also means all checks on this realm
     * run one at a time.
     */
    protected void setFallbackAuthenticationRealm(final AuthorizingRealm fallbackAuthenticationRealm) {
        assert fallbackAuthenticationRealm != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "fallbackAuthenticationRealm");
        synchronized (this) {
            this.fallbackAuthenticationRealm = fallbackAuthenticationRealm;
        }
    }
    
    public AuthorizingRealm getFallbackAuthenticationRealm() {
        synchronized (this) {
            return fallbackAuthenticationRealm;
        }
    }
    
    /**
     * The trust manager must be set before the first authentication; doGetAuthenticationInfo
     * dereferences it without a null check.
     */
    protected void setTrustedHostsManager(final TrustedHostsManager trustedHostsManager) {
        assert trustedHostsManager != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "trustedHostsManager");
        synchronized (this) {
            this.trustedHostsManager = trustedHostsManager;
        }
    }
    
    /**
     * Returns the trusted hosts manager being used by this realm.
     * 
     * @return the trusted hosts manager.
     */
    public TrustedHostsManager getTrustedHostsManager() {
        synchronized (this) {
            return trustedHostsManager;
        }
    }
    
    /**
     * Passed as the first argument to checkTrustStatus on every login.
     */
    protected void setRequireTrustedHostMembership(final boolean requireTrustedHostMembership) {
        synchronized (this) {
            this.requireTrustedHostMembership = requireTrustedHostMembership;
        }
    }
    
    public boolean isRequireTrustedHostMembership() {
        synchronized (this) {
            return requireTrustedHostMembership;
        }
    }
    
    @Override
    public boolean isPermitted(final PrincipalCollection principals, final String permission) {
        synchronized (this) {
            // The fallback realm starts out null, and none of these delegating methods check for
            // that. Calls made before setFallbackAuthenticationRealm throw NullPointerException.
            return fallbackAuthenticationRealm.isPermitted(principals, permission);
        }
    }
    
    @Override
    public boolean isPermitted(final PrincipalCollection principals, final Permission permission) {
        synchronized (this) {
            return fallbackAuthenticationRealm.isPermitted(principals, permission);
        }
    }
    
    @Override
    public boolean[] isPermitted(final PrincipalCollection principals, final String... permissions) {
        synchronized (this) {
            return fallbackAuthenticationRealm.isPermitted(principals, permissions);
        }
    }
    
    @Override
    public boolean[] isPermitted(final PrincipalCollection principals, final List<Permission> permissions) {
        synchronized (this) {
            return fallbackAuthenticationRealm.isPermitted(principals, permissions);
        }
    }
    
    @Override
    public boolean isPermittedAll(final PrincipalCollection principals, final String... permissions) {
        synchronized (this) {
            return fallbackAuthenticationRealm.isPermittedAll(principals, permissions);
        }
    }
    
    @Override
    public boolean isPermittedAll(final PrincipalCollection principals, final Collection<Permission> permissions) {
        synchronized (this) {
            return fallbackAuthenticationRealm.isPermittedAll(principals, permissions);
        }
    }
    
    @Override
    public void checkPermission(final PrincipalCollection principals, final String permission) throws AuthorizationException {
        synchronized (this) {
            fallbackAuthenticationRealm.checkPermission(principals, permission);
        }
    }
    
    @Override
    public void checkPermission(final PrincipalCollection principals, final Permission permission) throws AuthorizationException {
        synchronized (this) {
            fallbackAuthenticationRealm.checkPermission(principals, permission);
        }
    }
    
    @Override
    public void checkPermissions(final PrincipalCollection principals, final Collection<Permission> permissions) throws AuthorizationException {
        synchronized (this) {
            fallbackAuthenticationRealm.checkPermissions(principals, permissions);
        }
    }
    
    @Override
    public boolean hasRole(final PrincipalCollection principals, final String roleIdentifier) {
        synchronized (this) {
            return fallbackAuthenticationRealm.hasRole(principals, roleIdentifier);
        }
    }
    
    @Override
    public boolean[] hasRoles(final PrincipalCollection principals, final List<String> roleIdentifiers) {
        synchronized (this) {
            return fallbackAuthenticationRealm.hasRoles(principals, roleIdentifiers);
        }
    }
    
    @Override
    public boolean hasAllRoles(final PrincipalCollection principals, final Collection<String> roleIdentifiers) {
        synchronized (this) {
            return fallbackAuthenticationRealm.hasAllRoles(principals, roleIdentifiers);
        }
    }
    
    @Override
    public void checkRole(final PrincipalCollection principals, final String role) throws AuthorizationException {
        synchronized (this) {
            fallbackAuthenticationRealm.checkRole(principals, role);
        }
    }
    
    @Override
    public void checkRoles(final PrincipalCollection principals, final Collection<String> roles) throws AuthorizationException {
        synchronized (this) {
            fallbackAuthenticationRealm.checkRoles(principals, roles);
        }
    }
    
    /**
     * No implementation, authorization is all handled by the effective realm.
     * 
     * @return null always.
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(final PrincipalCollection principals) {
        // The authorization overrides above all delegate, so they never consult this null.
        return null;
    }
    
    /**
     * Checks the trust status of the token's source host and then obtains the
     * authentication info for the supplied token from the fallback
     * authentication realm.
     * 
     * @param token authentication token. Must be of type UsernamePasswordToken.
     * @return the authentication info returned by the fallback authentication
     *      realm.
     * @see org.apache.shiro.realm.AuthenticatingRealm#doGetAuthenticationInfo(org.apache.shiro.authc.AuthenticationToken)
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(final AuthenticationToken token) throws AuthenticationException {
        // The lock is held across the fallback realm's authentication as well. A slow fallback
        // therefore blocks setters and permission checks on this realm.
        synchronized (this) {
            final UsernamePasswordToken upToken;
            // The cast depends on supports(). The token class this realm accepts must be
            // UsernamePasswordToken or a subtype of it.
            if (supports(token)) {
                upToken = (UsernamePasswordToken) token;
            } else {
                debugLogger.debug("credential matcher failure, unsupported authentication token type {}",
                        token.getClass().getName());
                // Uses the same message as a trust rejection, so callers cannot tell the two
                // failures apart.
                throw new AuthenticationException(SecurityMessageBundle.REALM_INVALID_CREDENTIALS);
            }
            // The host trust check runs here, not in the fallback realm. Only REJECTED stops the
            // login; any other status goes on to the fallback realm.
            if (trustedHostsManager.checkTrustStatus(
                    requireTrustedHostMembership,
                    false,
                    true,
                    upToken,
                    getName()) == TrustedHostsManager.TrustStatus.REJECTED) {
                throw new AuthenticationException(SecurityMessageBundle.REALM_INVALID_CREDENTIALS);
            }
            
            // The fallback realm checks the credentials. This realm's AllowAllCredentialsMatcher
            // then accepts whatever info it returns.
            return fallbackAuthenticationRealm.getAuthenticationInfo(token);
        }
    }
}
