// Stand-in for the Mule host's message property scopes.
package org.mule.common.metadata;

public enum MetaDataPropertyScope {
	INBOUND,
	OUTBOUND
}
