// Stand-in for the Mule host's model of a named map-shaped object.
package org.mule.common.metadata;

public class DefinedMapMetaDataModel {
	private final String name;

	public DefinedMapMetaDataModel(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "object " + name;
	}
}
