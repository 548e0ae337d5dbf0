// Stand-in for the Mule host's metadata key: an id and a display name.
package org.mule.common.metadata;

public class DefaultMetaDataKey implements MetaDataKey {
	private final String id;
	private final String displayName;

	public DefaultMetaDataKey(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return id + " (" + displayName + ")";
	}
}
