/*
 * Holds server-side TLS settings on top of the shared base configuration: an identifier search
 * path and a map from subject element to user name. Every accessor and copyOf lock on the
 * instance. The setters store their own copy of the given array or map and keep null as null.
 */
package com.tibco.ep.security.comm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration SSL configuration properties for server sockets.
 * 
 */
public final class SecureCommunicationServerConfigImpl
		extends SecureCommunicationConfigImpl
		implements SecureCommunicationServerConfig {

	private String[] userNameObjectIdentifierSearchPath;
	private Map<String,String> subjectNameElementToUserNameMapping;
	
	@Override
	public void copyOf(SecureCommunicationConfig config) {
		// Holding the lock across the super call and both setters makes the whole copy atomic for
		// other accessors; the setters take the same lock again, which Java allows.
		synchronized (this) {
			super.copyOf(config);
			// Server fields are copied only from another server configuration; any other kind
			// leaves the current values as they were.
			if (config instanceof SecureCommunicationServerConfig) {
				SecureCommunicationServerConfig serverConfig = (SecureCommunicationServerConfig) config;
				setUserNameObjectIdentifierSearchPath(serverConfig.getUserNameObjectIdentifierSearchPath());
				setSubjectNameElementToUserNameMapping(serverConfig.getSubjectNameElementToUserNameMapping());
			}
		}
	}
	
	/**
	 * The copy keeps later changes to the caller's array from reaching this configuration.
	 */
	public void setUserNameObjectIdentifierSearchPath(String[] userNameObjectIdentifierSearchPath) {
		synchronized (this) {
			if (userNameObjectIdentifierSearchPath == null)
				this.userNameObjectIdentifierSearchPath = null;
			else
				this.userNameObjectIdentifierSearchPath = Arrays.copyOf(
						userNameObjectIdentifierSearchPath,
						userNameObjectIdentifierSearchPath.length);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tibco.ep.security.comm.SecureCommunicationServerConfig#getUserNameObjectIdentifierSearchPath()
	 */
	@Override
	public String[] getUserNameObjectIdentifierSearchPath() {
		synchronized (this) {
			// Returns the stored array itself, so the lock covers only the read of the field.
			return userNameObjectIdentifierSearchPath;
		}
	}
	
	public void setSubjectNameElementToUserNameMapping(Map<String,String> subjectNameElementToUserNameMapping) {
		synchronized (this) {
			if (subjectNameElementToUserNameMapping == null)
				this.subjectNameElementToUserNameMapping = null;
			else
				this.subjectNameElementToUserNameMapping = new HashMap<String,String>(subjectNameElementToUserNameMapping);
		}
	}

	/* (non-Javadoc)
	 * @see com.tibco.ep.security.comm.SecureCommunicationServerConfig#getSubjectNameElementToUserNameMapping()
	 */
	@Override
	public Map<String, String> getSubjectNameElementToUserNameMapping() {
		synchronized (this) {
			return subjectNameElementToUserNameMapping;
		}
	}
	
}
