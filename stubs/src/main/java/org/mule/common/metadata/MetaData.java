// Stand-in for the Mule host's metadata type.
package org.mule.common.metadata;

public interface MetaData {
}
