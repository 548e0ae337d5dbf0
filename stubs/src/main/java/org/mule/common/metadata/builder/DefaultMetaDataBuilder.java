// Stand-in for the Mule host's metadata builder: builds the model of a named dynamic object.
package org.mule.common.metadata.builder;

import org.mule.common.metadata.DefinedMapMetaDataModel;

public class DefaultMetaDataBuilder {
	private String name;

	public DefaultMetaDataBuilder createDynamicObject(String name) {
		this.name = name;
		return this;
	}

	public DefinedMapMetaDataModel build() {
		return new DefinedMapMetaDataModel(name);
	}
}
