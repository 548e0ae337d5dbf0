package com.tibco.ep.security.trustedhosts;

/**
 * Describes one trusted address with its host name and the source whose decision trusted it.
 */
public interface TrustedHostInformation
{
    /**
     * Returns the resolved IP address of the trusted entity
     * 
     * @return IP address
     */
    public String getNetworkAddress();
    
    /**
     * Returns a host name (if resolvable) for the IP address that this object represents
     * 
     * @return host name
     */
    public String getHostName();
    
    /**
     * Returns the source that returned a positive trust final decision
     * 
     * @return source
     */
    public String getSource();
}
