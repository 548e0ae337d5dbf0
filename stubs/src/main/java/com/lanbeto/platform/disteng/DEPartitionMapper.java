// Stand-in for the engine's partition mapper: names the partition of an object of the mapped type.
package com.lanbeto.platform.disteng;

public abstract class DEPartitionMapper
{
    public abstract String getPartition(Object obj);
}
