/*
 * Turns authentication, authorization, role and access-control failures into audit records. Each
 * public static method checks its arguments with assertions, fills one SecurityMessageBundle
 * template through MessageFormat and passes the text to LoggingHelpers.audit. The methods keep no
 * state and need no instance. Only the Permission-typed authorization overload reads other state:
 * it asks the ShiroRealmRegistry singleton's role manager to turn the permission back into a
 * privilege and resource, and that answer picks the template.
 */
package com.tibco.ep.security.realm;

import com.tibco.ep.dtm.logging.LoggingHelpers;
import com.tibco.ep.security.SecurityMessageBundle;

import java.text.MessageFormat;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.WildcardPermission;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * Easy-to-use helpers that generate a standard audit messages - static methods
 * are provided so external code can access this easily.
 * 
 */
public class AuditHelpers {
    /**
     * Template arguments go in the order user name, then realm name. The other user-and-realm
     * helpers below keep this order, so {0} is the user and {1} the realm in each of their
     * templates.
     */
    public static void auditAuthenticationFailureMissingUser(String realmName, String userName) {
        // These assertions guard against null only when the JVM runs with -ea. Otherwise a null
        // value reaches MessageFormat, which writes it as the text null.
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_MISSING_USER,
                    userName, realmName));
    }
    
    /**
     * Same argument order as the missing-user audit; only the template differs.
     */
    public static void auditAuthenticationFailureBadPassword(String realmName, String userName) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert userName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "userName");
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_BAD_PASSWORD,
                    userName, realmName));
    }
    
    /**
     * Takes the whole token because the message also reports the host the login came from, as a
     * third argument after user and realm.
     */
    public static void auditAuthenticationFailureTrustedRequiredSourceHostNotTrusted(String realmName, UsernamePasswordToken token) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert token != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "token");
        // A token without a host would print as null, so SECURITY_NONE is put in its place and the
        // host slot always holds bundle text.
        final String host = (token.getHost() == null) ? SecurityMessageBundle.SECURITY_NONE : token.getHost();
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_UNTRUSTED_HOST_NOT_ALLOWED,
                    token.getUsername(),
                    realmName,
                    host));
    }
    
    /**
     * Uses the same host handling as the trusted-required helper; only the template differs.
     */
    public static void auditAuthenticationFailureNoPasswordSourceHostNotTrusted(String realmName, UsernamePasswordToken token) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert token != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "token");
        final String host = (token.getHost() == null) ? SecurityMessageBundle.SECURITY_NONE : token.getHost();
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_UNTRUSTED_HOST_NO_PASSWORD,
                    token.getUsername(),
                    realmName,
                    host));
    }
    
    /**
     * No host here: the template receives only the token's user name and the realm name.
     */
    public static void auditAuthenticationFailureNoPasswordPreauthenticatedNotAllowed(String realmName, UsernamePasswordToken token) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert token != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "token");
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_PREAUTH_NOT_ALLOWED_NO_PASSWORD,
                    token.getUsername(),
                    realmName));
    }
    
    public static void auditAuthenticationFailureNoPasswordWhenRequired(String realmName, UsernamePasswordToken token) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert token != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "token");
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_NO_PASSWORD,
                    token.getUsername(),
                    realmName));
    }
    
    public static void auditAuthenticationFailureExpiredPassword(String realmName, UsernamePasswordToken token) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert token != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "token");
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_EXPIRED_PASSWORD,
                    token.getUsername(),
                    realmName));
    }
    
    public static void auditAuthenticationFailureAccountLocked(String realmName, UsernamePasswordToken token) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert token != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "token");
        LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_AUTHN_FAILURE_ACCOUNT_LOCKED,
                    token.getUsername(),
                    realmName));
    }
    
    /**
     * The string is parsed into a WildcardPermission so both overloads share one lookup and one
     * choice of template.
     */
    public static void auditAuthorizationFailure(String realmName, PrincipalCollection principalCollection, String permission) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert principalCollection != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "principalCollection");
        assert permission != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "permission");
        auditAuthorizationFailure(realmName, principalCollection, new WildcardPermission(permission));
    }
    
    public static void auditAuthorizationFailure(String realmName, PrincipalCollection principalCollection, Permission permission) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert principalCollection != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "principalCollection");
        assert permission != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "permission");
        // The role manager maps the permission back to configured terms. Element 0 fills the
        // privilege slot of the templates below and element 1 the resource slot.
        final String[] res = ShiroRealmRegistry.getInstance().getRoleManager().getPrivilegeForPermission(permission);
        // With no mapping at all, the Permission object itself is formatted into the message in
        // place of a privilege.
        if(res == null) {
            LoggingHelpers.audit(MessageFormat.format(
                        SecurityMessageBundle.AUDIT_AUTHZ_FAILURE_NO_PRIV,
                        principalCollection.getPrimaryPrincipal(),
                        realmName,
                        permission));
        } else if(res[1] == null) {
            // A privilege without a resource uses the shorter template, which carries only element
            // 0.
            LoggingHelpers.audit(MessageFormat.format(
                        SecurityMessageBundle.AUDIT_AUTHZ_FAILURE_NO_RESOURCE,
                        principalCollection.getPrimaryPrincipal(),
                        realmName,
                        res[0]));
        } else {
            // Privilege and resource are both known, so both follow the principal and realm.
            LoggingHelpers.audit(MessageFormat.format(
                        SecurityMessageBundle.AUDIT_AUTHZ_FAILURE,
                        principalCollection.getPrimaryPrincipal(),
                        realmName,
                        res[0],
                        res[1]));
        }
    }
    
    /**
     * Reports the collection's primary principal, not the whole collection, followed by the realm
     * and the role that was missing.
     */
    public static void auditRoleMembershipFailure(String realmName, PrincipalCollection principalCollection, String role) {
        assert realmName != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmName");
        assert principalCollection != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "principalCollection");
        assert role != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "role");
        LoggingHelpers.audit(MessageFormat.format(
                SecurityMessageBundle.AUDIT_ROLE_MEMBERSHIP_FAILURE,
                principalCollection.getPrimaryPrincipal(),
                realmName,
                role
        ));
    }
    
    /**
     * Takes no realm or principal, unlike the other helpers. A null resourceName picks the
     * template without a resource, so ("admin", null) formats only the privilege.
     */
    public static void auditMissingAccessControl(String privilege, String resourceName) {
        assert privilege != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "privilege");
        if(resourceName == null) {
            LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_MISSING_ACCESS_CONTROL_NO_RESOURCE,
                    privilege
            ));
        } else {
            LoggingHelpers.audit(MessageFormat.format(
                    SecurityMessageBundle.AUDIT_MISSING_ACCESS_CONTROL,
                    privilege,
                    resourceName
            ));
        }
    }
}
