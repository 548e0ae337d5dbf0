package com.tibco.ep.security.comm;

import java.util.Map;

/**
 * Configuration SSL configuration properties for server sockets.
 * 
 */
public interface SecureCommunicationServerConfig extends SecureCommunicationConfig {

	/**
	 * Keyword for the distinguished name.
	 */
	static final String DN_KEYWORD = "DN";
	
	/**
	 * OID (Object Identifier) search path used to extract the user name from a client certificate.
	 * @return OIDs
	 * @see #getSubjectNameElementToUserNameMapping()
	 */
	public String[] getUserNameObjectIdentifierSearchPath();
	
	/**
	 * Map to convert the selected certificate subject name element to a user name. The key is the subject name element
	 * whose string value is to be used to generate the user name.  The value maps to the user name
	 * format to be applied.
	 * @return Subject name element to user name map
	 * @see #getUserNameObjectIdentifierSearchPath()
	 */
	public Map<String,String> getSubjectNameElementToUserNameMapping();
	
}
