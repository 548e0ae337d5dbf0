// Stand-in for the Mule host's data types; only the one the connector uses.
package org.mule.common.metadata.datatype;

public enum DataType {
	STRING
}
