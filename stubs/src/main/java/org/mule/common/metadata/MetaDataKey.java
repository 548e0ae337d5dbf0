// Stand-in for the Mule host's metadata key type.
package org.mule.common.metadata;

public interface MetaDataKey {
}
