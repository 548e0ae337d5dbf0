package com.tibco.ep.dtm.discovery;

import com.lanbeto.platform.discovery.DiscoveryService;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

/**
 * This class is used to publish services to the discovery service, remove them,
 * and set properties on them.
 *
 */
public class Publish {

	/**
	 * Creates a new service and inserts it into the service map.
	 *
	 * @param serviceName       the name to use for the service
	 * @param serviceType       the type of the service to be added
	 * @param serviceAddress    optional address of the service; an empty
	 *                          address is used if not present
	 * @param serviceProperties optional property map of strings
	 * @throws DiscoveryException if an error occurred while attempting to add the service
	 */
	public void add(String serviceName, String serviceType,
			        Optional<String> serviceAddress,
			        Optional<Map<String, String>> serviceProperties) throws DiscoveryException
	{
		// Convert property map to array of ServiceProperty if present
	    
	    DiscoveryService.ServiceProperty[] properties;
	    
	    if (serviceProperties.isPresent()) {
	        
	        Map<String, String> map = serviceProperties.get();
	        int numProperties = map.size();
	        // Property order in the array follows the map's iteration order.
	        properties = new DiscoveryService.ServiceProperty[numProperties];
	        
	        int propertyNum = 0;
	        
	        for (Map.Entry<String, String> entry : map.entrySet()) {
	            DiscoveryService.ServiceProperty property =new DiscoveryService.ServiceProperty();
	            property.name = entry.getKey();
	            property.value = entry.getValue();
	            // This holds because the array was sized from map.size() and the loop visits
	            // exactly that many entries; it is only checked when assertions are enabled.
	            assert propertyNum < numProperties : "logic error in add";
	            properties[propertyNum++] = property;
	        }
	        
	    } else {
	        // An absent map yields an empty array, so addService always receives an array and
	        // never null.
	        properties = new DiscoveryService.ServiceProperty[0];
	    }

		try {
	        DiscoveryService.addService(serviceName,
	                                    serviceType,
	                                    serviceAddress.orElse(""),
	                                    properties);
		} catch(DiscoveryService.DiscoveryException ex) {
		    // If discovery not running then throw a nice exception
		    
		    String msg = ex.getMessage();
		    // Detection relies on the platform message text; if that wording changes, the error
		    // falls through to the generic wrap below with the raw message.
		    if (msg.contains("discovery service is not running")) {
		        // The node name comes from a system property; if it is unset, MessageFormat
		        // renders the argument as "null".
		        throw new DiscoveryException(MessageFormat.format(DiscoveryMessageBundle.DISCOVERY_SERVICE_NOT_RUNNING,
		                                     System.getProperty("com.lanbeto.platform.node.name")),
		                                     ex);
		    } else {
		        throw new DiscoveryException(ex.getMessage(), ex);
		    }
		}
	}
	
	/**
	 * Removes service entries from the service table. 
	 *
	 * @param name         the name of the service(s) to be removed 
	 * @throws DiscoveryException if an error occurred when removing the service
	 */
	public void remove(String name) throws DiscoveryException
	{
	    try {
	        DiscoveryService.removeService(name);
	    } catch (DiscoveryService.DiscoveryException ex) {
	        // Unlike add and setProperty, a not-running service is not translated here; the
	        // platform message is passed through unchanged.
	        throw new DiscoveryException(ex.getMessage(), ex);
	    }
	}

	/**
	 * Updates a property of the named service in the service table.
	 *
	 * @param name       the name of the service
	 * @param property   the name of the property
	 * @param newValue   a String value for the property
	 * @throws DiscoveryException if an error occurred when setting the property
	 */
	public void setProperty(String name, String property, String newValue) throws DiscoveryException
	{
	    try {
	        DiscoveryService.setServiceProperty(name, property, newValue);
	    } catch (DiscoveryService.DiscoveryException ex) {
	        String msg = ex.getMessage();
	        if (msg.contains("discovery service is not running")) {
	            throw new DiscoveryException(MessageFormat.format(DiscoveryMessageBundle.DISCOVERY_SERVICE_NOT_RUNNING,
	                                                              System.getProperty("com.lanbeto.platform.node.name")),
	                                         ex);
	            
	        } else if (msg.contains("failed to find service ")) {
	            // The argument order here (property, then name) must match the placeholders in
	            // SET_PROPERTY_SERVICE_NOT_FOUND.
	            throw new DiscoveryException(MessageFormat.format(DiscoveryMessageBundle.SET_PROPERTY_SERVICE_NOT_FOUND,
                                             property, name));
	        } else {
	            throw new DiscoveryException(ex.getMessage(), ex);
	        }
	    }
	}

	/**
	 * Removes property of the named service from the service table.
	 * Errors are suppressed.
	 *
	 * @param name   the name of the service
	 * @param property  the property to be deleted
	 */
	public void removeProperty(String name, String property)
	{
	    // Any DiscoveryException is swallowed, so callers get no signal that the removal failed.
	    try {
	        DiscoveryService.removeServiceProperty(name, property);
	    } catch (DiscoveryService.DiscoveryException ex) {
	        // Ignored
	    }
	}
}
