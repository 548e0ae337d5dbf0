// Stand-in for the Mule host's metadata: a payload model and its message properties by scope.
package org.mule.common.metadata;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultMetaData implements MetaData {
	private final DefinedMapMetaDataModel payload;
	private final Map<MetaDataPropertyScope, Map<String, DefaultSimpleMetaDataModel>> properties = new EnumMap<>(MetaDataPropertyScope.class);

	public DefaultMetaData(DefinedMapMetaDataModel payload) {
		this.payload = payload;
	}

	public void addProperty(MetaDataPropertyScope scope, String name, DefaultSimpleMetaDataModel model) {
		properties.computeIfAbsent(scope, s -> new LinkedHashMap<>()).put(name, model);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("payload: " + payload);
		properties.forEach((scope, models) -> text.append('\n').append(scope).append(": ").append(models));
		return text.toString();
	}
}
