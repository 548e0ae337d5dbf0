package com.tibco.ep.security.realm;

/**
 * Privilege configuration interface, representing a settings container for a
 * privilege statement.
 * 
 */
public interface PrivilegeConfig {
    /**
     * Returns the privilege.
     * 
     * @return the privilege associated with the settings
     */
    String getPrivilege ();
    
    /**
     * Returns the resource.
     * 
     * @return the resource associated with the settings
     */
    String getResource ();
}
