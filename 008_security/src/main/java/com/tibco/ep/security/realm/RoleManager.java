package com.tibco.ep.security.realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.WildcardPermission;

/**
 * Holds the node's roles, each a set of privileges on resources, and turns them into Shiro
 * permissions through the permission mapper: a privilege on a resource is the permission
 * "permission:resource", a privilege without resource is the permission alone.
 */
public class RoleManager {
    private final Map<String, PrivilegeConfig[]> roles;
    private final PermissionMapper permissionMapper;
    
    /**
     * @param roles the privileges of each role, by role name.
     * @param permissionMapper converts between privileges and permissions.
     */
    public RoleManager(final Map<String, PrivilegeConfig[]> roles, final PermissionMapper permissionMapper) {
        this.roles = Collections.unmodifiableMap(new HashMap<>(roles));
        this.permissionMapper = permissionMapper;
    }
    
    /**
     * Returns the permissions granted by a role.
     * 
     * @param role the role name.
     * @return the role's permissions, or null if the role is unknown.
     */
    public Set<Permission> getPermissionsForRole(final String role) {
        final PrivilegeConfig[] privileges = roles.get(role);
        if (privileges == null) {
            return null;
        }
        final Set<Permission> permissions = new HashSet<>();
        for (PrivilegeConfig privilege : privileges) {
            permissions.add(toPermission(privilege.getPrivilege(), privilege.getResource()));
        }
        return permissions;
    }
    
    /**
     * Returns the privilege and resource a permission stands for.
     * 
     * @param permission the permission.
     * @return [0] the privilege and [1] the resource (null when the permission names none), or
     *         null when the permission maps to no privilege.
     */
    public String[] getPrivilegeForPermission(final Permission permission) {
        final String text = permission.toString();
        final int colon = text.indexOf(':');
        final String privilege = permissionMapper.permissionToPrivilege((colon < 0) ? text : text.substring(0, colon));
        if (privilege == null) {
            return null;
        }
        return new String[] { privilege, (colon < 0) ? null : text.substring(colon + 1) };
    }
    
    /**
     * Returns true if some role grants the privilege on the resource; audits a missing access
     * control otherwise.
     * 
     * @param resource the resource name.
     * @param privilege the privilege.
     * @return true if a role grants it.
     */
    public boolean roleHasPrivilegeAndResource(final String resource, final String privilege) {
        final Permission wanted = toPermission(privilege, resource);
        for (String role : roles.keySet()) {
            for (Permission permission : getPermissionsForRole(role)) {
                if (permission.implies(wanted)) {
                    return true;
                }
            }
        }
        AuditHelpers.auditMissingAccessControl(privilege, resource);
        return false;
    }
    
    private Permission toPermission(final String privilege, final String resource) {
        final String permission = permissionMapper.privilegeToPermission(privilege);
        return new WildcardPermission((resource == null) ? permission : permission + ":" + resource);
    }
}
