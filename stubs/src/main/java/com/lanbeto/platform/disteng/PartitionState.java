// Stand-in for the engine's distribution state of a partition.
package com.lanbeto.platform.disteng;

public enum PartitionState
{
    PartitionInitial, PartitionActive, PartitionUpdating, PartitionMigrating, PartitionReplicating, PartitionUnavailable
}
