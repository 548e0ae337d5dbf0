package com.tibco.ep.security.realm;

import com.tibco.ep.security.comm.SecureCommunicationServerConfig;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.shiro.web.filter.authc.AuthenticationFilter;

/**
 * Interface for objects that have configuration-managed lifecycles like
 * those that use RealmConfig instances for their initialization and
 * updating.
 * 
 */
public interface ConfigManagedRealm {
    /**
     * Initializes this object's state based on the initial configuration.
     * 
     * @param config the configuration object.
     * @param trustedHostsManager the trusted hosts manager used by the realm for
     * client location trusted status
     * @param roleManager the role manager to use for role lookups (for things
     * like adding roles to user instances)
     */
    void init (
            RealmConfig config,
            TrustedHostsManager trustedHostsManager,
            RoleManager roleManager);
    
    /**
     * Updates this object's state based on a configuration change.
     * 
     * @param newConfig the updated configuration object.
     */
    void update (RealmConfig newConfig);
    
    /**
     * De-initializes this object's state, usually prior to being discarded.
     * 
     * @param oldConfig the configuration object being removed.
     */
    void deinit (RealmConfig oldConfig);
    
    /**
     * Realms can return Shiro filters that can be used to authenticate against
     * the realm when using servlet filters.
     * 
     * @param secureCommConfig
     *            secure communication configuration if this filter should
     *            support certificate-based authentication (i.e client
     *            authentication via SSL/TLS)
     * 
     * @return The filter to be added to the HTTP filter chain, or null if the
     *         realm does not have/need a dedicated servlet filter.
     */
    AuthenticationFilter getFilter(final SecureCommunicationServerConfig secureCommConfig);
    
    /**
     * Writes the realm's state to a stream.
     * 
     * @param os the stream, left open.
     * @param streamDesc a description of the stream for messages.
     * @throws IOException if the state cannot be written.
     */
    void backup(OutputStream os, String streamDesc) throws IOException;
    
    /**
     * Replaces the realm's state with one written by {@link #backup}.
     * 
     * @param is the stream, left open.
     * @param streamDesc a description of the stream for messages.
     * @throws IOException if the state cannot be read.
     */
    void restore(InputStream is, String streamDesc) throws IOException;
}
