package com.tibco.ep.security.dtm;

import com.tibco.ep.dtm.logging.MessageBundle;

/**
 * A Message Bundle for Security messages.
 * <p>
 * Each message in the bundle uses the standard placeholder syntax for
 * variable substitution.
 */
public class DTMMessageBundle
    extends MessageBundle
{
    public static String DEFAULT_MS_RET_NO_INSTALL_DIR;
    
    /**
     * @nls {0} is the user name that was required but not found
     */
    public static String LOCAL_REALM_NO_SUCH_USER;
    
    public static String LOCAL_REALM_USER_ALREADY_EXISTS;
    
    public static String LOCAL_REALM_REMOVE_LAST_USER;
    
    public static String DTM_ADMIN_NO_AUTHENTICATED_USER;
    
    /**
     * @nls {0} is the invalid object type
     */
    public static String LOCAL_REALM_INVALID_TYPE;
    
    /**
     * @nls {0} is the requested backup version
     * @nls {1} is a comma separated list of supported versions
     */
    public static String LOCAL_REALM_BACKUP_FORMAT_ERROR;
    
    /**
     * @nls {0} is the requested realm name
     * @nls {1} is the realm name in the backup
     */
    public static String LOCAL_REALM_BACKUP_NAME_MISMATCH_ERROR;
    
    public static String LOCAL_REALM_BACKUP_ERROR;
    
    public static String LOCAL_REALM_RESTORE_ERROR;
    
    public static String LOCAL_REALM_DESC;
    
    /**
     * @nls {0} is the path to the temp password file
     */
    public static String TEMP_PASSWORD_FILE_MALFORMED;
    
    public static String LOCAL_REALM_DIRECTED_TARGET_INVOKE_ERROR;
    
    public static String LOCAL_REALM_DIRECTED_TARGET_BAD_PARAM_TYPE;

    /*
     * Let the super class do the work of initializing
     * all the static message fields.
     */
    static
    {
        // The fields are public, static and non-final so this call can assign them when the class
        // loads. Until then they hold null.
        MessageBundle.initializeMessages(DTMMessageBundle.class);
    }    
}
