package com.lanbeto.platform.runtime;

/**
 * Every member is static final and initialized from a literal or from another such constant, so
 * each is a compile-time constant. The compiler copies the value into every class that uses it, so
 * a changed value only takes effect in classes recompiled against the new one.
 */
public final class RuntimeConstants
{

/**
 * The string separating the segments in a service scope
 */
public static final String SERVICE_SCOPE_SEPARATOR = ".";

/**
 * The character separating the segments in a service scope
 */
public static final char SERVICE_SCOPE_SEPARATOR_CHAR = '.';

/**
 * The string separating entries in a service address
 */
public static final String SERVICE_ADDRESS_SEPARATOR = ",";

/**
 * The maximum allowed length of a property
 */
public static final int SERVICE_MAXIMUM_PROPERTY_LENGTH = 255;

/**
 * The name of the service name property
 */
public static final String SERVICE_NAME_PROPERTY = "name";

/**
 * The name of the service type property
 */
public static final String SERVICE_TYPE_PROPERTY = "type";

/**
 * The name of the service address property
 */
public static final String SERVICE_ADDRESS_PROPERTY = "address";

/**
 * The name of the proxy service property
 */
public static final String PROXY_SERVICE_PROPERTY = "proxy";

/**
 * The name of the application name property
 */
public static final String APPLICATION_NAME_PROPERTY = "applicationName";

/**
 * The name of the application version property
 */
public static final String APPLICATION_VERSION_PROPERTY = "applicationVersion";

/**
 * The name of the application description property
 */
public static final String APPLICATION_DESCRIPTION_PROPERTY = "applicationDescription";

/**
 * The service type for cluster services
 */
public static final String CLUSTER_SERVICE_TYPE = "cluster";

/**
 * The service type for node services
 */
public static final String NODE_SERVICE_TYPE = "node";

/**
 * The service type for distribution services
 */
public static final String DISTRIBUTION_SERVICE_TYPE = "distribution";

/**
 * The service type for eventflow services
 */
public static final String EVENTFLOW_SERVICE_TYPE = "eventflow";

/**
 * The service type for liveview services
 */
public static final String LIVEVIEW_SERVICE_TYPE = "liveview";

/**
 * The service type for tcs services
 */
public static final String TCS_SERVICE_TYPE = "tcs";

/**
 * Property names in the node model
 */
public static final String NODE_VALUE_NODE_STATE = "NodeState";
/**
 * Node model property names are Pascal case, unlike the lower-case service properties.
 */
public static final String NODE_VALUE_NODE_NAME = "NodeName";
public static final String NODE_VALUE_INSTALL_PATH = "InstallPath";
public static final String NODE_VALUE_IMPORT_PATH = "ImportPath";
public static final String NODE_VALUE_CONFIG_PATH = "ConfigPath";
public static final String NODE_VALUE_APPLICATION_LIST = "ApplicationList";
public static final String NODE_VALUE_SEARCH_PATHS = "SearchPaths";

/**
 * The service type for web servers
 */
public static final String WEB_SERVER_TYPE = "http";

/**
 * The service type for webservice web services
 */
public static final String WEB_SERVICE_TYPE = "webservice";

/**
 * The name of the distribution location code property
 */
public static final String DISTRIBUTION_LOCATION_CODE_PROPERTY = "location code";

/**
 * The default discovery port
 */
public static final int DEFAULT_DISCOVERY_PORT = 54321;

/**
 * The default web port
 */
public static final int DEFAULT_WEB_PORT = 8008;

/**
 * The default throttle threshold percentage
 */
public static final int DEFAULT_THROTTLE_THRESHOLD_PERCENTAGE = 50;

/**
 * The default number of throttle checks per second
 */
public static final int DEFAULT_THROTTLE_CHECKS_PER_SECOND = 10;

/**
 * The name of the directory in a node install path containing applications
 */
public static final String APPLICATION_DIR_NAME = "application";

/**
 * The name of the directory in a node install path containing the system fragments.
 */
public static final String SYSTEM_DIR_NAME = "system";

/**
 * The name of the administration engine component
 */
public static final String ADMINISTRATION_ENGINE_NAME = "System::administration";

/**
 * The name of the swcoordadmin engine
 */
public static final String SWCOORDADMIN_ENGINE_NAME = "System::swcoordadmin";

/**
 * The name of the discovery port property
 */
public static final String DISCOVERY_PORT_PROPERTY = "com.tibco.discoveryport";

/**
 * The name of the administration host property
 */
public static final String ADMINISTRATION_HOST_PROPERTY = "com.tibco.ep.dtm.administration.host";

/**
 * The name of the administration port property
 */
public static final String ADMINISTRATION_PORT_PROPERTY = "com.tibco.ep.dtm.administration.port";

/**
 * The name of the SSL certificate path property
 */
public static final String SSL_CERTIFICATE_PATH_PROPERTY = "com.tibco.ep.dtm.administration.sslcertificatepath";

/**
 * The name of the shutdown timeout property
 */
public static final String SHUTDOWN_TIMEOUT_PROPERTY = "com.tibco.ep.dtm.engine.shutdowntimeoutseconds";

/**
 * The name of the engine data area property
 */
public static final String ENGINE_DATA_AREA_PROPERTY = "com.tibco.ep.dtm.engine.data.area";

/**
 * The name of the fragment type property
 */
public static final String FRAGMENT_TYPE_PROPERTY = "com.tibco.ep.dtm.fragment.type";

/**
 * The name of the fragment identifier property
 */
public static final String FRAGMENT_IDENTIFIER_PROPERTY = "com.tibco.ep.dtm.fragment.identifier";

/**
 * The name of the fragment version property
 */
public static final String FRAGMENT_VERSION_PROPERTY = "com.tibco.ep.dtm.fragment.version";

/**
 * The type value for a basic Java fragment
 */
public static final String JAVA_FRAGMENT_TYPE = "ep-java-fragment";

/**
 * The type value for a EventFlow fragment
 */
public static final String EVENTFLOW_FRAGMENT_TYPE = "ep-eventflow-fragment";

/**
 * The type value for a liveview fragment
 */
public static final String LIVEVIEW_FRAGMENT_TYPE = "ep-liveview-fragment";

/**
 * The type value for a TCS fragment
 */
public static final String TCS_FRAGMENT_TYPE = "ep-tcs-fragment";

/**
 * The type value to identify an ep-application
 */
public static final String APPLICATION_FRAGMENT_TYPE = "ep-application";

/**
 * The name of the property containing the name of the tool used to deploy engines
 */
public static final String DEPLOYMENT_TOOL_USED = "com.tibco.ep.dtm.deploy.tool.used";

/**
 * The AdminRunCommand privilege name.
 */
public static final String ADMINRUNCOMMAND_PRIVILEGE = "AdminRunCommand";

/**
 * The administrator role name.
 */
public static final String ADMINISTRATOR_ROLE = "administrator";

/**
 * The monitor role name.
 */
public static final String MONITOR_ROLE = "monitor";

/**
 * The legacy administrator role name.
 */
public static final String LEGACY_ADMINISTRATOR_ROLE = "switchadmin";

/**
 * The legacy monitor role name.
 */
public static final String LEGACY_MONITOR_ROLE = "switchmonitor";

/**
 * The HOCON export format
 */
public static final String EXPORT_FORMAT_HOCON = "HOCON";

/**
 * The message used when an application calls exit.
 */
public static final String APPLICATION_CALLED_EXIT = "The application called exit.";

/**
 * The name of the notifier used for administration requests.
 */
public static final String ADMINISTRATION_REQUEST_NOTIFIER = "switchadmin";

/**
 * The property name for the product vendor.
 */
public static final String PRODUCT_VENDOR_PROPERTY = "com.lanbeto.platform.vendor";

/**
 * The property name for the product name.
 */
public static final String PRODUCT_NAME_PROPERTY = "com.lanbeto.platform.name";

/**
 * The property name for the product version.
 */
public static final String PRODUCT_VERSION_PROPERTY = "com.lanbeto.platform.version";

/**
 * The property name for the product build.
 */
public static final String PRODUCT_BUILD_PROPERTY = "com.lanbeto.platform.build";

/**
 * The property name for the product build type.
 */
public static final String PRODUCT_BUILD_TYPE_PROPERTY = "com.lanbeto.platform.buildType";

/**
 * The property name for the product home directory.
 */
public static final String PRODUCT_HOME_PROPERTY = "com.tibco.ep.dtm.product.home";

/**
 * The property name for specifying that a deploy audit should fail.
 */
public static final String DEPLOY_AUDIT_FAILURE_PROPERTY = "com.lanbeto.platform.deployAuditFailure";

/**
 * The property name for storing a node's name.
 */
public static final String NODE_NAME_PROPERTY = "com.lanbeto.platform.node.name";

/**
 * The property name for storing a node's install directory.
 */
public static final String NODE_INSTALL_DIRECTORY_PROPERTY = "com.tibco.ep.dtm.nodeInstallDirectory";

/**
 * The property name for storing an engine's name.
 */
public static final String ENGINE_NAME_PROPERTY = "com.lanbeto.platform.engine.name";

/**
 * The property name for storing an engine's full type name.
 */
public static final String LONG_ENGINE_NAME_PROPERTY = "com.lanbeto.platform.engine.longname";

/**
 * The JVM temporary directory property.
 */
public static final String JAVA_TMPDIR_PROPERTY = "java.io.tmpdir";

/**
 * The JVM target component deployment property.
 */
public static final String DEPLOY_TARGET_NAME_PROPERTY = "com.lanbeto.platform.component.target.name";

/**
 * The JVM target parameters deployment property.
 */
public static final String DEPLOY_TARGET_PARAMETERS_PROPERTY = "com.lanbeto.platform.component.target.parameters";

/**
 * The delimiter used for separating JVM options
 */
public static final String DEPLOY_VMOPTIONS_SEPARATOR = "###";

/**
 * The name of the engine deploy specification.
 */
public static final String ENGINE_DEPLOY_SPEC = "engine.kds";

/**
 * The system packages property.
 */
public static final String SYSTEM_PACKAGES_PROPERTY = "com.lanbeto.platform.systemPackages";

/**
 * The ignored packages property.
 */
public static final String IGNORED_PACKAGES_PROPERTY = "com.lanbeto.platform.ignoredPackages";

/**
 * The Cached Engine property
 */
public static final String CACHED_ENGINE_PROPERTY = "com.tibco.ep.dtm.cachedEngine";

/** 
 * The No Cached Engine Available message.
 */
public static final String NO_CACHED_ENGINE_AVAILABLE = "No cached engine available";

/**
 * The separator for URI schemes
 */
public static final String URI_SCHEME_SEPARATOR = "://";

/**
 * The administration command output in boolean format
 */
public static final int ADMIN_OUTPUT_BOOLEAN_TYPE = 1;

/**
 * The administration command output in double format
 */
public static final int ADMIN_OUTPUT_DOUBLE_TYPE = 2;

/**
 * The administration command output in integer format
 */
public static final int ADMIN_OUTPUT_INT_TYPE = 3;

/**
 * The administration command output in long format
 */
public static final int ADMIN_OUTPUT_LONG_TYPE = 4;

/**
 * The administration command output in string format
 */
public static final int ADMIN_OUTPUT_STRING_TYPE = 5;

/**
 * The administration command output in timestamp format
 */
public static final int ADMIN_OUTPUT_TIMESTAMP_TYPE = 6;

/**
 * Directory for bootstrap nodes logs
 */
public static final String BOOTSTRAP_LOG_DIRECTORY = "logs/bootstrap/";

/**
 * Directory for non bootstrap nodes logs
 */
public static final String LOGS_DIRECTORY = "logs/";


/* Administration command help records and fields */

public static final String HELP_FIELD_SEPARATOR = "^^^";
/**
 * The record separator ends in a newline and does not contain the field separator "^^^".
 */
public static final String HELP_RECORD_SEPARATOR = "v^v^\n";
/**
 * Field counts per help record version. Each version only adds fields: version 1 adds 2, version 2
 * adds 1 and version 3 adds 2, giving 7, 9, 10 and 12.
 */
public static final int    HELP_RECORD_V0_NUM_FIELDS = 7;
public static final int    HELP_RECORD_V1_NUM_FIELDS = 9;
public static final int    HELP_RECORD_V2_NUM_FIELDS = 10;
public static final int    HELP_RECORD_V3_NUM_FIELDS = 12;
/**
 * Read as a zero-based index, 7 is the eighth field. Only version 1 and later records have it,
 * because they carry at least 9 fields. A version 0 record has 7 fields, indices 0 to 6, and no
 * version field.
 */
public static final int    HELP_VERSION_FIELD = 7;
/**
 * Read the same way, index 6 is the seventh field. Every record version has it, and it is the last
 * field of a 7-field version 0 record.
 */
public static final int    HELP_DESCRIPTION_FIELD = 6;
/**
 * Version numbers run from 0 to 3 and match the suffixes of the HELP_RECORD_V*_NUM_FIELDS
 * constants.
 */
public static final int    HELP_VERSION_0 = 0;
public static final int    HELP_VERSION_1 = 1;
public static final int    HELP_VERSION_2 = 2;
public static final int    HELP_VERSION_3 = 3;
/**
 * Current records have HELP_RECORD_V3_NUM_FIELDS, that is 12, fields. A new version needs its own
 * field count constant, and this alias must then point to the new version.
 */
public static final int    HELP_CURRENT_VERSION = HELP_VERSION_3;

public static final String STRUCTURED_HELP = "structuredhelp";

/* Administration plugin constants */

public final static String ADMIN_STATUS_MARKER =  "S##t-A_tUs-";
public final static String ADMIN_RESULT_SET_SEPARATOR =  "..En-d-R-es-ul-tSe-t..";
/**
 * The three plugin status codes are 0, 1 and 2 and must stay distinct.
 */
public final static int    PLUGIN_SUCCESS_STATUS  =  0;
public final static int    PLUGIN_ERROR_STATUS  =    1;
public final static int    PLUGIN_NODE_NOT_RUNNING = 2;


/* Suspend command constants */
public static final String SUSPEND_MBOX_KEY = "suspendMailbox";
public static final String SUSPEND_MBOX_SUSPEND = "suspend";
public static final String SUSPEND_MBOX_DEBUG_PORT = "debugPort";
public static final String SUSPEND_MBOX_SUSPEND_PROPERTY = "suspendProperty";

/* Swcoordadmin command constants */
public final static String COORD_AUTOSTARTNODE_COMMAND = "swcoord:autostartnode";
/**
 * Every coordinator command name is lower case and starts with the "swcoord:" prefix.
 */
public final static String COORD_AUTHENTICATE_COMMAND = "swcoord:authenticate";
public final static String COORD_CLEARMACROS_COMMAND = "swcoord:clearmacros";
public final static String COORD_DEFINEMACRO_COMMAND = "swcoord:definemacro";
public final static String COORD_ENGAUDIT_COMMAND     =    "swcoord:engaudit";
public final static String COORD_ENGENV_COMMAND  =         "swcoord:engenv";
public final static String COORD_ENGINFO_COMMAND  =        "swcoord:enginfo";
public final static String COORD_ENGREMOVE_COMMAND   =     "swcoord:engremove";
public final static String COORD_ENGSTART_COMMAND   =      "swcoord:engstart";
public final static String COORD_ENGSTATUS_COMMAND  =      "swcoord:engstatus";
public final static String COORD_ENGSTOP_COMMAND  =        "swcoord:engstop";
public final static String COORD_ENGSUSPEND_COMMAND  =    "swcoord:engsuspend";
public final static String COORD_ENGTERMINATE_COMMAND  =  "swcoord:engterminate";
public final static String COORD_FILEACCESS_COMMAND  =    "swcoord:fileaccess";
public final static String COORD_GETCOMPS_COMMAND  =      "swcoord:getcomps";
public final static String COORD_GETENGINES_COMMAND  =    "swcoord:getengines";
public final static String COORD_LOADSPEC_COMMAND   =     "swcoord:loadspec";
public final static String COORD_PUTFILE_COMMAND  =       "swcoord:putfile";
public final static String COORD_REGDELETE_COMMAND  =     "swcoord:regdelete";
public final static String COORD_REGREAD_COMMAND  =       "swcoord:regread";
public final static String COORD_REGWRITE_COMMAND  =      "swcoord:regwrite";
public final static String COORD_REGUPDATE_COMMAND  =     "swcoord:regupdate";
public final static String COORD_RELOADSPEC_COMMAND  =    "swcoord:reloadspec";
public final static String COORD_SETSECURE_COMMAND  =     "swcoord:setsecure";
public final static String COORD_STARTNODE_COMMAND  =     "swcoord:startnode";
public final static String COORD_STOPNODE_COMMAND  =      "swcoord:stopnode";
public final static String COORD_UNLOADSPEC_COMMAND  =    "swcoord:unloadspec";

/**
 * Unlike the coordinator commands above, these two have no "swcoord:" prefix and contain a space.
 */
public final static String COORD_DISCONNECT_COMMAND = "client disconnect";
public final static String COORD_TERMINATE_COMMAND = "client terminate";


/* Display strings */
public static final String DISPLAY_NO_VALUE_SET = "None";
public static final String DISPLAY_NODE_ENCRYPTION_COLUMN = "Sensitive Configuration Data Encryption";
public static final String DISPLAY_NODE_ENCRYPTION_DISABLED = "Disabled";
public static final String DISPLAY_NODE_ENCRYPTION_ENABLED = "Enabled";
/**
 * Same text as DISPLAY_CLUSTER_SECURE_PROFILE_COLUMN. The two are separate constants, so editing
 * one heading leaves the other unchanged.
 */
public static final String DISPLAY_NODE_SECURE_PROFILE_COLUMN = "Secure Communication Profile Name";
public static final String DISPLAY_CLUSTER_SECURE_PROFILE_COLUMN = "Secure Communication Profile Name";
public static final String DISPLAY_CLUSTER_KEYSTORE_COLUMN = "Key Store";
public static final String DISPLAY_CLUSTER_TRUSTSTORE_COLUMN = "Trust Store";
public static final String DISPLAY_CLUSTER_CLIENTAUTH_COLUMN = "Require TLS Client Authentication";
public static final String DISPLAY_CLUSTER_CIPHERS_COLUMN = "TLS Cipher List";
public static final String DISPLAY_CLUSTER_PROTOCOLS_COLUMN = "TLS Protocol Version List";

/* Node master secret file name */
public static final String NODE_MASTER_SECRET_PATH = "ms.bin";

/* DTMFile constants */

public static final String REQUEST_FILE_URI_SCHEME = "dtmfile://";
/**
 * A relative path whose first segment matches SYSTEM_DIR_NAME, "system".
 */
public static final String REQUEST_FILE_DIRECTORY = "system/administration-file-cache";
/**
 * 20480 bytes is 20 * 1024, that is 20 KiB.
 */
public static final int LARGE_REQUEST_SIZE_BYTES = 20480;
/**
 * "-" is the usual command-line name for standard input rather than a file.
 */
public static final String STANDARD_INPUT_FILE_NAME = "-";

/* dcadmin constants */
public static final String ENGINE_NOT_INSTALLED_MESSAGE = "is not installed";
/**
 * Both messages are fragments with no subject and no final period.
 */
public static final String ENGINE_DOES_NOT_EXIST_MESSAGE = "does not exist";
public static final String REGISTRY_FILE_NAME = "DSERegistry.sm";

/* dcpid constants */
public final static String NODE_PID_FILE_NAME = "dcpid";

/* Profiling lifecycle event types */
public static final int LIFECYCLE_ENGINE_START = 1;
/**
 * Event codes run from 1 to 15 without gaps, and no event uses 0. Each code must stay distinct,
 * and the next new event would take 16.
 */
public static final int LIFECYCLE_ENGINE_STOP = 2;
public static final int LIFECYCLE_JVM_INITIALIZE = 3;
public static final int LIFECYCLE_JVM_START = 4;
public static final int LIFECYCLE_JVM_INVOKE_MAIN = 5;
public static final int LIFECYCLE_COMPONENTS_STARTUP = 6;
public static final int LIFECYCLE_COMPONENT_LOAD = 7;
public static final int LIFECYCLE_COMPONENTS_SHUTDOWN = 8;
public static final int LIFECYCLE_COMPONENT_UNLOAD = 9;
public static final int LIFECYCLE_NODE_CONFIG = 10;
public static final int LIFECYCLE_APP_CONFIG = 11;
public static final int LIFECYCLE_DEPLOY_INITIALIZE = 12;
public static final int LIFECYCLE_DEPLOY_TO_CACHED_ENGINE = 13;
public static final int LIFECYCLE_SBSERVER_INITIALIZE = 14;
public static final int LIFECYCLE_TCS_FLOW_INITIALIZE = 15;

/**
 * Definition of the attributes for a secure communication profile
 */
public static final String SECURE_PROFILE_NAME = "name";
/**
 * SECURE_PROFILE_NAME has the same value, "name", as SERVICE_NAME_PROPERTY. The remaining
 * attribute names are camel case.
 */
public static final String SECURE_PROFILE_KEYSTORE = "keyStore";
public static final String SECURE_PROFILE_KEYSTORE_PASSWORD = "keyStorePassword";
public static final String SECURE_PROFILE_TRUSTSTORE = "trustStore";
public static final String SECURE_PROFILE_TRUSTSTORE_PASSWORD = "trustStorePassword";
public static final String SECURE_PROFILE_INCLUDED_CIPHER_SUITES = "includedCipherSuites";
public static final String SECURE_PROFILE_INCLUDED_PROTOCOLS = "includedProtocols";
public static final String SECURE_PROFILE_REQUIRE_CLIENT_AUTH = "requireClientAuthentication";

/*
 * Constants for encrypted node data.
 */

/**
 * The prefix to encrypted data
 */
public static final String ENCRYPTED_DATA_PREFIX = "#!!";

/*
 * Constants for the Web plugin.
 */

/**
 * The maximum length of time that a fully loaded file can be cached
 */
public static final int WEB_MAXIMUM_FILE_CACHE_TIME_MINUTES = 15;

/**
 * The maximum size of a file that can be cached
 */
public static final int WEB_MAXIMUM_FILE_SIZE_MEGABYTES = 5;

/*
 * Constants for the command arguments of epadmin.
 */

/**
 * The global arguments in epadmin
 */
public static final String EPADMIN_GLOBAL_ADMINPORT = "adminport";
/**
 * Global argument names are lower case, contain no dashes and are listed in alphabetical order.
 */
public static final String EPADMIN_GLOBAL_DEBUG = "debug";
public static final String EPADMIN_GLOBAL_DEFAULTSFILE = "defaultsfile";
public static final String EPADMIN_GLOBAL_DELIMITER = "delimiter";
public static final String EPADMIN_GLOBAL_DISCOVERYPORT = "discoveryport";
public static final String EPADMIN_GLOBAL_DISCOVERYHOSTS = "discoveryhosts";
public static final String EPADMIN_GLOBAL_DISCOVERYTIMEOUT = "discoverytimeout";
public static final String EPADMIN_GLOBAL_HELP = "help";
public static final String EPADMIN_GLOBAL_HOSTNAME = "hostname";
public static final String EPADMIN_GLOBAL_IGNOREDEFAULTSFILE = "ignoredefaultsfile";
public static final String EPADMIN_GLOBAL_KEYSTORE = "keystore";
public static final String EPADMIN_GLOBAL_KEYSTOREPASSWORD = "keystorepassword";
public static final String EPADMIN_GLOBAL_PASSWORD = "password";
public static final String EPADMIN_GLOBAL_SCHEMA = "schema";
public static final String EPADMIN_GLOBAL_SERVICENAME = "servicename";
public static final String EPADMIN_GLOBAL_SERVICEPREFIX = "serviceprefix";
public static final String EPADMIN_GLOBAL_TRUSTSTORE = "truststore";
public static final String EPADMIN_GLOBAL_TRUSTSTOREPASSWORD = "truststorepassword";
public static final String EPADMIN_GLOBAL_USERNAME = "username";

/**
 * Defines some Administration model attributes.
 */
public static final String NODE_SECURE_COMMUNICATION_PROFILE = "NodeSecureCommunicationProfile";

/**
 * Text constants to display start orders in the platform
 */

public static final String ORDER_TXT_INSTALL = "install";
public static final String ORDER_TXT_START = "start";
/**
 * A single vertical bar, which appears in neither ORDER_TXT_INSTALL nor ORDER_TXT_START.
 */
public static final String ORDER_TXT_DELIMITER = "|";

/**
 * Distribution transport TLS property names.
 */
public static final String DIST_TRANSPORT_KEYSTORE = "Transport::tlsKeystore";
/**
 * These names use the same "::" separator as the engine names "System::administration" and
 * "System::swcoordadmin".
 */
public static final String DIST_TRANSPORT_TRUSTSTORE = "Transport::tlsTruststore";
public static final String DIST_TRANSPORT_REQUIRE_CLIENT_AUTH = "Transport::tlsRequireClientAuthentication";
public static final String DIST_TRANSPORT_CIPHER_LIST = "Transport::tlsCipherList";
public static final String DIST_TRANSPORT_PROTOCOL_LIST = "Transport::tlsProtocolList";
}
