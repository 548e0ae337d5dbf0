package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * <p>List, create, load, Activate, replace, Deactivate, remove and display functions
 * for the configuration data that a customer has installed on a service grid.</p>
 * Each configuration has the following properties:
 * <ul>
 *      <li><strong>Type</strong> - Every configuration specifies a type or group that it is associated 
 *      			with (for example, Policy or Reference (reference data))</li>
 *      <li><strong>Name</strong> - The name of the configuration</li>
 *      <li><strong>Version</strong> the version of the configuration</li>
 * </ul>
 * There can be multiple configurations with the same Type and Name.
 * <p>A Configuration can exist in the load state or activate state in the database.</p>
 */
public class Configuration  {

    final public String type;
    final public String name;
    final public String version;

    /**
     * Create a Configuration.
     *
     * @param type
     * @param name
     * @param version
     */
    public Configuration(String type, String name, String version) {
        // Nulls become empty strings, so type, name and version are never null; toString and every
        // call below pass them on as they are.
        this.type = type == null ?  "" : type;
        this.name = name == null ?  "" : name;
        this.version = version == null ?  "" : version;
    }

    /**
     *	Load a named file from the classpath into the grid's configuration database 
     * in load state. 
     * 
     * @param resourceName the resource name
     * @param substitutions the name value pairs used for variable replacement in the configuration
     *
     * @return the newly loaded configuration
     *
     * @throws ConfigurationException if the load fails
     */
    public static Configuration loadResource(String resourceName, String substitutions)
            throws ConfigurationException {

        // A null substitutions argument is passed to load as an empty string. The resource is read
        // first, so a missing resource fails before anything reaches the configuration database.
        String subs = (substitutions == null ? "" : substitutions);

        // Get the configuration from the classpath
        String configurationData = readResourceData(resourceName);

        // Load the configuration - don't activate
        return load(resourceName, configurationData, subs, "", false);
    }
    
    /**
     *	Load a named file from the classpath into the grid's configuration database 
     * in load state. 
     * 
     * @param resourceName the resource name
     * @param substitutions the name value pairs used for variable replacement in the configuration
     * @param substitutionsFile the name of a file in the classpath that contains the settings for 
     * the substitutions
     *
     * @return the newly loaded configuration
     *
     * @throws ConfigurationException if the load fails
     */
    public static Configuration loadResource(String resourceName, 
                                            String substitutions, 
                                            String substitutionsFile)
            throws ConfigurationException {

        String subs = (substitutions == null ? "" : substitutions);

        // Get the configuration from the classpath
        String configurationData = readResourceData(resourceName);
        // The substitutions file is looked up on the classpath, not the file system; a null name
        // means no substitution file data.
        String substitutionFileData = (substitutionsFile == null ? 
                "" : readResourceData(substitutionsFile));

        // Load the configuration - don't activate
        return load(resourceName, configurationData, subs, substitutionFileData, false);
    }


    /**
     * Load a file into the grid's configuration database 
     * in loaded state.
     *
     * @param fileName the file fileName
     * @param substitutions the name value pairs used for variable replacement in the configuration
     * 
     * @return the newly loaded configuration
     *
     * @throws ConfigurationException if the load fails
     */
    public static Configuration loadFile(String fileName, String substitutions)
            throws ConfigurationException {

        // A null substitutions argument is passed on as an empty string. The file is read before
        // load, so an unreadable file fails before anything reaches the database.
        String subs = (substitutions == null ? "" : substitutions);

        // Get the configuration from a file
        String configurationData = readFileData(fileName);

        // Load the configuration - don't activate
        return load(fileName, configurationData, subs, "", false);
    }

    /**
     * Load a file into the grid's configuration database 
     * in loaded state.
     *
     * @param fileName the file fileName
     * @param substitutions the name value pairs used for variable replacement in the configuration
     * @param substitutionsFile the name of a file in the classpath that contains the settings for 
     * the substitutions
     *
     * @return the newly loaded configuration
     *
     * @throws ConfigurationException if the load fails
     */
    public static Configuration loadFile(String fileName, 
                                        String substitutions, 
                                        String substitutionsFile)
            throws ConfigurationException {

        String subs = (substitutions == null ? "" : substitutions);

        // Get the configuration from a file
        String configurationData = readFileData(fileName);
        // Although the configuration itself comes from the file system, the substitutions file is
        // still read from the classpath through readResourceData.
        String substitutionFileData = (substitutionsFile == null ? 
                "" : readResourceData(substitutionsFile));

        // Load the configuration - don't activate
        return load(fileName, configurationData, subs, substitutionFileData, false);
    }
  
    /** 
     *	Load a configuration - this will be used by all load options
     * 
     * @param identifier identifier for the config data (e.g., fileName, resourceName)
     * @param configurationData	(Optional)	Data for the configuration.
     * @param substitutions	(Optional)	Variables used for value substitutions. 
     * @param substitutionFileData	(Optional)	the name value pairs used for variable replacement 
     * in the configuration for the substitutions
     * @param ignoreThrottle  option to ignore load throttle
     * 
     * @return The Loaded Configuration
     * @throws ConfigurationException 
     */
    public static Configuration load(String identifier,
                            String configurationData, 
                            String substitutions,
                            String substitutionFileData,
                            boolean ignoreThrottle) throws ConfigurationException {
        
        // Create some output parameters
        OutParameter<String> type = new OutParameter<>();
        OutParameter<String> name = new OutParameter<>();
        OutParameter<String> version = new OutParameter<>();
        OutParameter<String> errorMessage = new OutParameter<>();
        
        // Load the configuration
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        boolean forceLocal = false;
        // forceLocal is always false here, and nothing is activated; callers call activate on the
        // returned object. Any status other than Ok turns the returned error message into a
        // ConfigurationException.
        if (configurationUtils.loadData(identifier, 
                configurationData, 
                forceLocal, 
                ignoreThrottle, 
                substitutions, 
                substitutionFileData, 
                type, 
                name, 
                version, 
                errorMessage) != Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
        
        // Return the configuration
        return new Configuration(type.getValue(), name.getValue(), version.getValue());
    }


    /**
     * Activate this version of the configuration.
     *
     * @throws ConfigurationException if activation failed
     */
    public void activate() throws ConfigurationException {

        // Activate the configuration
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<>();
        // A version is addressed only by type, name and version, so any Configuration built with
        // the same three values acts on the same stored version.
        if (configurationUtils.activate(type, name, version,errorMessage) != Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Deactivates an active version of a configuration.
     *
     * @throws ConfigurationException if deactivation failed.
     */
    public void deactivate() throws ConfigurationException {

        // Deactivate the configuration
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<>();
        if (configurationUtils.deactivate(type, name, version,errorMessage) != Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Removes a version of a configuration from the grid's 
     * configuration database.
     *
     * @throws ConfigurationException if the remove failed
     */
    public void remove() throws ConfigurationException {

        // Remove the configuration
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<>();
        if (configurationUtils.remove(type, name, version,errorMessage) != Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Exports a specific configuration to a string.
     *
     * @throws ConfigurationException if the export fails
     * @return the data in this Configuration
     */
    public String export() throws ConfigurationException {

        // Export the configuration
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<>();
        OutParameter<String> exportedData = new OutParameter<>();
        // The exported data is read only after an Ok status; on failure the exception carries the
        // error message instead.
        if (configurationUtils.exportData(type, name, version, exportedData, errorMessage) !=
                Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
        return exportedData.getValue();
    }

    /**
     * Returns the column names of the current display schema.
     * 
     * @return the column names
     */
    static public String[] displayColumnNames() {
        
        // Create the output parameters
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String[]> columnNames = new OutParameter<>();
        OutParameter<int[]> columnTypes = new OutParameter<>();
        // The whole schema is fetched and only the names are kept. Types come from a separate
        // fetch in displayColumnTypes, so names and types line up only if the schema does not
        // change between the two calls.
        configurationUtils.getDisplaySchema(columnNames, columnTypes);
        return columnNames.getValue();
    }

    /**
     * Returns the column types of the current display schema.
     * 
     * @return the column types
     */
    static public int[] displayColumnTypes() {
        
        // Create the output parameters
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String[]> columnNames = new OutParameter<>();
        OutParameter<int[]> columnTypes = new OutParameter<>();
        configurationUtils.getDisplaySchema(columnNames, columnTypes);
        return columnTypes.getValue();
    }

    /**
     * Returns the type, name and version of this configuration.
     * 
     * @return the type, name and version as a string
     */
    @Override
    public String toString() {
        return "type: " + type + ", name: " + name + ", version: " + version;
    }
    
    /**
     * Displays the data in this Configuration object.
     * 
     * @param history true to display the history, false to display the current data
     * @return the data in this Configuration
     * @throws ConfigurationException if the display fails
     */
    public byte[] display(Boolean history) throws ConfigurationException {

        // Get the display data
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<byte[]> report = new OutParameter<>();
        OutParameter<String> errorMessage = new OutParameter<>();
        Status status;
        // history is a boxed Boolean, so passing null throws NullPointerException here when it is
        // unboxed.
        if (history) {
            status = configurationUtils.displayHistory(type, name, version, report, errorMessage);
        } else {
            status = configurationUtils.display(type, name, version, report, errorMessage);
        }
        if (status != Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
        return report.getValue();
    }
    
    /**
     * Removes historical versions of configurations from the grid's 
     * configuration database. A null date is passed on as an empty string.
     * 
     * @param cutoffDate date to cutoff in removing configuration data
     * @throws ConfigurationException if the remove failed
     */
    public void clearHistory(String cutoffDate) throws ConfigurationException {

        // Clear the history
        ConfigurationUtils configurationUtils = new ConfigurationUtils();
        OutParameter<String> errorMessage = new OutParameter<>();
        if (configurationUtils.clearHistory(type, name, version, (cutoffDate == null ? 
                "" : cutoffDate), errorMessage) != Status.Ok) {
            throw new ConfigurationException(errorMessage.getValue());
        }
    }

    /**
     * Read a resource from the classpath.
     * 
     * @param resourceName the name of the resource
     * @return the data read
     * @throws ConfigurationException if the resource cannot be found or read
     */
    private static String readResourceData(String resourceName) throws ConfigurationException {

        // Get the resource input stream
        ClassLoader cl = Configuration.class.getClassLoader();
        // The resource is resolved through the class loader that loaded Configuration, so it must
        // be visible to that loader; a null stream means it was not found.
        InputStream inputStream = cl.getResourceAsStream(resourceName);
        if (inputStream == null) {
            throw new ConfigurationException("Cannot find or open configuration file " + resourceName);
        }

        // Read the stream
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Bytes are gathered in 1024-byte chunks and decoded as UTF-8 only once at the end, so a
        // multi-byte character split across two reads still decodes whole. An empty resource
        // yields an empty string.
        byte[] buffer = new byte[1024];
        try (inputStream) {
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                data.write(buffer, 0, length);
            }
            return data.toString(StandardCharsets.UTF_8.name());
        } catch (IOException ex) {
            throw new ConfigurationException("Error reading configuration file " + resourceName, ex);
        }
    }

    /**
     * Read a file from the file system.
     * 
     * @param fileName the name of the file
     * @return the data read
     * @throws ConfigurationException if the file cannot be opened or read
     */
    private static String readFileData(String fileName) throws ConfigurationException {

        // Read the whole file
        try {
            // The whole file is read into memory in one call.
            byte[] data = Files.readAllBytes(Paths.get(fileName));
            // The bytes are decoded as UTF-8, as a classpath resource is.
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new ConfigurationException(
                    "Error opening or reading file: " + fileName, ex);
        }
    }    
}
