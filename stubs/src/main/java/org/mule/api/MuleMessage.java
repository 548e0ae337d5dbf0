// Stand-in for the Mule host's message type, handed in by the host; only what the connector calls.
package org.mule.api;

import java.util.Set;

public interface MuleMessage {
	Set<String> getOutboundPropertyNames();

	Object getOutboundProperty(String name);
}
