package com.tibco.ep.security;

import com.tibco.ep.dtm.logging.MessageBundle;

/**
 * Contains & initializes the message codes for security messages. These messages provide details to
 * the end-user or administrator on an error or warning related to security.
 */
public class SecurityMessageBundle extends MessageBundle
{
    /*
     * Following codes are for authentication failure conditions.
     */
    
    /**
     * Account is locked
     */
    public static String AUDIT_AUTHN_FAILURE_ACCOUNT_LOCKED;

    /**
     * Bad credentials, password didn't match
     */
    public static String AUDIT_AUTHN_FAILURE_BAD_PASSWORD;

    /**
     * Password is expired.
     */
    public static String AUDIT_AUTHN_FAILURE_EXPIRED_PASSWORD;

    /**
     * User not found
     */
    public static String AUDIT_AUTHN_FAILURE_MISSING_USER;

    /**
     * User account has no password
     */
    public static String AUDIT_AUTHN_FAILURE_NO_PASSWORD;

    /**
     * Preauthentication not allowed and no password given.
     */
    public static String AUDIT_AUTHN_FAILURE_PREAUTH_NOT_ALLOWED_NO_PASSWORD;

    /**
     * Untrusted host not allowed.
     */
    public static String AUDIT_AUTHN_FAILURE_UNTRUSTED_HOST_NOT_ALLOWED;

    /**
     * Failure reason for untrusted host with no user password
     */
    public static String AUDIT_AUTHN_FAILURE_UNTRUSTED_HOST_NO_PASSWORD;

    /*
     * Following codes are for authorization failure conditions.
     */
    
    /**
     * General authorization failure, reason not known.
     */
    public static String AUDIT_AUTHZ_FAILURE;

    /**
     * Lists the failure reason of insufficient permission.
     */
    public static String AUDIT_AUTHZ_FAILURE_NO_PRIV;

    /**
     * Lists the reason that an unknown resource type was specified.
     */
    public static String AUDIT_AUTHZ_FAILURE_NO_RESOURCE;
    
    /*
     * Audit codes for other conditions.
     */
    
    /**
     * An access control is missing.
     */
    public static String AUDIT_MISSING_ACCESS_CONTROL;
    
    /**
     * An access control is missing and the resource type wasn't known.
     */
    public static String AUDIT_MISSING_ACCESS_CONTROL_NO_RESOURCE;
    
    /**
     * Role membership failed.
     */
    public static String AUDIT_ROLE_MEMBERSHIP_FAILURE;

    /*
     * Non-audit codes.
     */

    public static String CUSTOM_SOCKET_FACTORY_NO_CIPHER_SUITES;

    public static String CUSTOM_SOCKET_FACTORY_NO_PROTOCOLS;

    public static String CUSTOM_SSL_CONTEXT_CREATE_ERROR;

    public static String CUSTOM_SSL_CONTEXT_NO_SSL_CONTEXT;

    public static String CUSTOM_SSL_CONTEXT_UNKNOWN_SERVER_ID;

    public static String MS_MGR_ALREADY_INITIALIZED;

    public static String MS_MGR_NOT_INITIALIZED;

    public static String MS_MGR_NO_MASTER_SECRET;

    public static String MS_RET_INIT_ERROR;

    public static String REALM_ALREADY_EXISTS;

    public static String REALM_CTOR_ERROR;

    public static String REALM_INVALID_CREDENTIALS;

    public static String REALM_NO_IMPLEMENTATION;

    public static String REALM_NO_SUCH_REALM;

    public static String REALM_PERMISSION_DENIED;

    public static String REALM_UNKNOWN_ENUM;

    public static String REALM_WRONG_CONFIG_TYPE;

    public static String REALM_WRONG_IMPL_TYPE;

    public static String SD_CRYPTO_DECRYPT_INVALID_KEY;

    public static String SD_CRYPTO_EMPTY_STORE_PASSWORD;

    public static String SD_CRYPTO_INTERNAL_ERROR;

    public static String SECURE_COMM_CERT_TOKEN_NO_OID_MATCH;

    public static String SECURE_COMM_CLIENT_AUTH_FILTER_NO_CERT;

    /**
     * Formatted with the requested name when getClientConfig finds a config that is not a client
     * config.
     */
    public static String SECURE_COMM_CLIENT_CONFIG_REQUIRED;

    /**
     * Formatted with the config name when addConfig meets a name already in the registry.
     */
    public static String SECURE_COMM_CONFIG_ALREADY_EXISTS;

    /**
     * Formatted with the requested name when getServerConfig finds a config that is not a server
     * config.
     */
    public static String SECURE_COMM_SERVER_CONFIG_REQUIRED;

    public static String SECURITY_INVALID_INPUT;

    public static String SECURITY_NONE;

    /**
     * Used as a MessageFormat pattern with the parameter name as its only argument, for example
     * "config" or "configName" in the registry's assertions.
     */
    public static String SECURITY_NULL_VALUE;

    public static String ILLEGAL_CIDR_INPUT;

    public static String DEFAULT_MS_RET_WRONG_CONFIG_TYPE;

    public static String KEY_STORE_MS_RET_INVALID_KEY_STORE;

    public static String MS_MGR_NO_RETRIEVER;
    
    static {
        // None of these fields has an initializer here; this static block hands the class to
        // MessageBundle.initializeMessages, which runs once when the class is first initialized,
        // so before any of these fields can be read from another class.
        MessageBundle.initializeMessages(SecurityMessageBundle.class);
    }
}
