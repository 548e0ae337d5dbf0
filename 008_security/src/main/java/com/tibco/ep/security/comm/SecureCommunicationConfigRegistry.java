package com.tibco.ep.security.comm;

import com.tibco.ep.dtm.logging.InternalErrorException;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains secure communication configurations for all configurations which relate to a secure socket or service.
 * This allows all configurations to be controlled dynamically and secure connections to be provided with information
 * related to TLS/SSL connectivity by name.
 */
public final class SecureCommunicationConfigRegistry
{
	private static Logger DEBUG_LOGGER = LoggerFactory.getLogger(SecureCommunicationConfigRegistry.class);
	
	private static SecureCommunicationConfigRegistry instance;
	
	/**
	 * @return the SecureCommunicationConfigRegistry
	 */
	public static synchronized SecureCommunicationConfigRegistry getInstance()
	{
		// Created on the first call; later calls reuse that object.
		if (instance == null)
		{
			instance = new SecureCommunicationConfigRegistry();
		}
		return instance;
	}
	
	/**
	 * Map of all secure communication configs.
	 */
	private final Map<String, SecureCommunicationConfigImpl> configMap = new HashMap<String, SecureCommunicationConfigImpl>();

    /**
     * Creates this object; this should be the sole instance in the JVM.
     */
    SecureCommunicationConfigRegistry()
    {
    }

    /**
	 * Adds the secure communication configuration to the registry and makes it available for use by
	 * connection-specific TLS contexts. Throws {@link SecurityRuntimeException} if a secure
	 * communication configuration already exists in the registry with the same name, so if an update is required rather than
	 * adding a new secure communication context, {@link #updateConfig(SecureCommunicationConfig)} should
	 * be used to update a secure communication configuration.
	 * @param config A secure communication configuration to be added to the registry.
	 * @throws SecurityRuntimeException if a secure communication configuration with the same name has already been added
	 * to the registry.
	 */
    public void addConfig(SecureCommunicationConfig config) throws SecurityRuntimeException
    {
    	// This is only checked when assertions are enabled. Without them a null config fails with
    	// NullPointerException at config.getName().
    	assert (config != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config");

    	DEBUG_LOGGER.debug("adding secure communication configuration with name {} to registry", config.getName());
    	synchronized(configMap)
    	{
    		// Names must be unique. HashMap permits a null key, so one config with a null name can
    		// also be stored.
    		if (configMap.containsKey(config.getName()))
    		{
    			throw new SecurityRuntimeException(
    					MessageFormat.format(SecurityMessageBundle.SECURE_COMM_CONFIG_ALREADY_EXISTS, config.getName()));
    		}

    		// Stash a copy of the config so it can't be modified by the caller
    		SecureCommunicationConfigImpl copyOfConfig;
    		// Anything that is not a client config, including a plain SecureCommunicationConfig,
    		// is stored as a server implementation. The stored kind is fixed here.
    		if (config instanceof SecureCommunicationClientConfig)
    		{
    			copyOfConfig = new SecureCommunicationClientConfigImpl();
    		}
    		else
    		{
    			copyOfConfig = new SecureCommunicationServerConfigImpl();
    		}

    		// The copy is filled before it is put into the map. Other threads therefore never see
    		// a partly copied entry, and the caller's later changes do not affect it.
    		copyOfConfig.copyOf(config);

    		configMap.put(copyOfConfig.getName(), copyOfConfig);
    		DEBUG_LOGGER.debug("added secure communication configuration with name {} to registry", config.getName());
    	}
    }
    
	/**
	 * Removes the secure communication configuration from the registry so that it's no longer available for use by
	 * connection-specific secure communication code.
	 * @param config A secure communication configuration to be removed from the registry.
	 */
	public void removeConfig(SecureCommunicationConfig config)
	{
		assert (config != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config");

		DEBUG_LOGGER.debug("removing secure communication configuration with name {} from registry", config.getName());
		synchronized (configMap)
		{
			// Only the name is used. Any config with the same name removes the entry, and an
			// unknown name does nothing.
			configMap.remove(config.getName());
		}
		DEBUG_LOGGER.debug("removed secure communication configuration with name {} from registry", config.getName());
	}
    
	/**
	 * Updates a connection-specific secure communication configuration. If there's no connection-specific configuration
	 * with the same name, it will be added.
	 * @param config The secure communication configuration to be updated. If the secure communication
	 * configuration's name doesn't exist in the secure communication configuration list, it will be added.
	 */
    public void updateConfig(SecureCommunicationConfig config)
    {
		assert (config != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "config");

		DEBUG_LOGGER.debug("updating secure communication configuration with name {} in registry", config.getName());
    	synchronized (configMap)
    	{
    		// The lookup and the add happen under the same lock, so no other thread can insert
    		// this name in between.
    		SecureCommunicationConfigImpl internalConfig = configMap.get(config.getName());
    		if (internalConfig == null)
    		{
    			try
				{
					// addConfig re-acquires the configMap lock, which is reentrant. Because the
					// name was just found absent under that lock, its duplicate exception cannot
					// occur here.
					addConfig(config);
				}
				catch (SecurityRuntimeException e)
				{
					// We'd be internally inconsistent if we reached here
					throw new InternalErrorException(e.getMessage());
				}
    		}
    		else
    		{
    			// Updates the stored object in place. References already returned by getConfig see
    			// the new values, and the stored client or server kind stays as it was first
    			// added, even if the new config is of the other kind.
    			internalConfig.copyOf(config);
    		}
    	}
    	DEBUG_LOGGER.debug("updating secure communication configuration with name {} in registry", config.getName());
    }
    
    /**
     * Get a secure communication configuration by name.
     * @param configName The name of this secure communication configuration.
     * @return A secure communication configuration, or <code>null</code> if no such configuration could be found.
     */
    public SecureCommunicationConfig getConfig(String configName)
    {
    	assert (configName != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "configName");

    	synchronized (configMap)
    	{
    		return configMap.get(configName);
    	}
    }
    
    /**
     * Get a secure communication client configuration by name.
     * @param configName The name of this secure communication client configuration.
     * @return A secure communication client configuration, or <code>null</code> if no such configuration could be found.
     * @throws SecurityRuntimeException if this configName does not refer to a client configuration
     */
    public SecureCommunicationClientConfig getClientConfig(String configName) throws SecurityRuntimeException
    {
    	assert (configName != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "configName");

    	synchronized (configMap)
    	{
    		// The type check happens under the same lock as the lookup. getConfig re-enters it.
    		SecureCommunicationConfig ctxCfg = getConfig(configName);
    		if (ctxCfg == null)
    		{
    			// A missing name gives null, while a config of the wrong kind gives an exception.
    			return null;
    		}
    		else if (ctxCfg instanceof SecureCommunicationClientConfig)
    		{
    			return (SecureCommunicationClientConfig) ctxCfg;
    		}
    		else
    		{
    			throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SECURE_COMM_CLIENT_CONFIG_REQUIRED, configName));
    		}
    	}
    }

    /**
     * Get a secure communication server configuration by name.
     * @param configName The name of the secure communication server configuration.
     * @return A secure communication server configuration, or <code>null</code> if no such configuration could be found.
     * @throws SecurityRuntimeException if this configName does not refer to a server configuration
     */
    public SecureCommunicationServerConfig getServerConfig(String configName) throws SecurityRuntimeException
    {
    	assert (configName != null) : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "configName");

    	synchronized (configMap)
    	{
    		SecureCommunicationConfig ctxCfg = getConfig(configName);
    		if (ctxCfg == null)
    		{
    			return null;
    		}
    		else if (ctxCfg instanceof SecureCommunicationServerConfig)
    		{
    			return (SecureCommunicationServerConfig) ctxCfg;
    		}
    		else
    		{
    			throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SECURE_COMM_SERVER_CONFIG_REQUIRED, configName));
    		}
    	}
    }
}
