package com.tibco.ep.security.realm;

/**
 * Extension to RealmConfig that exposes whether or not client authentication by
 * password is required.
 * 
 * This configuration also exposes whether or not client authentication by
 * certificate is allowed when using the secure communication profile.
 * 
 */
public interface PasswordRealmConfig extends RealmConfig {
    /**
     * Returns true if password credentials are required for authentication,
     * false if not.
     * 
     * @return true if password credentials are required for authentication,
     * false if clients are allowed to log in without presenting a password.
     */
    boolean isRequirePassword ();

    /**
     * Returns true if connecting clients are allowed to authenticate using
     * client certificates if the secure communication profile is active.
     * 
     * @return true if connecting clients are allowed to authenticate using
     * client certificates if the secure communication profile is active.
     */
    boolean isAllowSecureCommunicationClientAuthentication ();
}
