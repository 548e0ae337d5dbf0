// Stand-in for the Mule host's message source callback, handed in by the host.
package org.mule.api.callback;

import java.util.Map;

public interface SourceCallback {
	Object process(Object payload, Map<String, Object> properties) throws Exception;
}
