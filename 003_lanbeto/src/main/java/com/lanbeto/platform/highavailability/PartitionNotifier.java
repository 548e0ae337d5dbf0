package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.annotation.Managed;

/**
 * Told of each state change of the partition it is set on
 * (Partition.setNotifier). Deleting it stops the notifications.
 */
@Managed
public abstract class PartitionNotifier
{
    public abstract void stateChange(Partition oldPartition, Partition newPartition);
}
