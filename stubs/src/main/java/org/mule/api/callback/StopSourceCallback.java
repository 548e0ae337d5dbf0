// Stand-in for the Mule host's handle that stops a message source.
package org.mule.api.callback;

public interface StopSourceCallback {
	void stop() throws Exception;
}
