// Stand-in for the Mule host's event type, handed in by the host; only what the connector calls.
package org.mule.api;

public interface MuleEvent {
	MuleMessage getMessage();
}
