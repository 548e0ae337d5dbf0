/*
 * Installs a managed trusted cache into the shared trusted-hosts manager once component
 * configuration has initialized, and removes it again before configuration terminates, so the two
 * hooks bracket the managed cache's lifetime.
 */
package com.tibco.ep.security.dtm.trustedhosts;

import com.lanbeto.platform.component.ComponentException;
import com.lanbeto.platform.component.Notifier;
import com.tibco.ep.security.realm.ShiroRealmRegistry;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentNotifier extends Notifier {
	private static final Logger DEBUG_LOGGER = LoggerFactory.getLogger(ComponentNotifier.class);
	
	protected void postConfigurationInitialize() throws ComponentException {
		DEBUG_LOGGER.debug("replacing trusted cache with managed trusted cache");
		TrustedHostsManager tm = ShiroRealmRegistry.getInstance().getTrustedHostsManager();
		tm.setTrustedCache(Optional.of(new ManagedTrustedCache()));
	}
	
	protected void preConfigurationTerminate() {
		DEBUG_LOGGER.debug("replacing trusted cache with original trusted cache");
		TrustedHostsManager tm = ShiroRealmRegistry.getInstance().getTrustedHostsManager();
		// Clears the entries of whatever cache is current before the manager is handed an empty
		// Optional, so the managed entries are deleted while it is still installed.
		tm.getCurrentTrustedCacheInstance().clear();
		tm.setTrustedCache(Optional.empty());
	}
}
