package com.tibco.ep.security.realm;

/**
 * Base interface for objects that are associated with a given realm that
 * convert between permissions and privileges.
 * 
 */
public interface PermissionMapper {
    /**
     * Converts a privilege into a permission.
     * 
     * @param privilege the privilege.
     * @return the permission representation of the privilege.
     */
    String privilegeToPermission (String privilege);
    
    /**
     * Converts a permission to a privilege.
     * 
     * @param permission the permission.
     * @return a simple privilege.
     */
    String permissionToPrivilege (String permission);
}
