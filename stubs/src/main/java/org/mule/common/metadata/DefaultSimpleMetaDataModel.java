// Stand-in for the Mule host's model of a simple-typed value.
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultSimpleMetaDataModel {
	private final DataType dataType;

	public DefaultSimpleMetaDataModel(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public String toString() {
		return dataType.toString();
	}
}
