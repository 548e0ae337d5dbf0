// Stand-in for the engine's partition notifier: told each state change of the partition it is set on.
package com.lanbeto.platform.disteng;

public abstract class DEPartitionNotifier
{
    public abstract void stateChange(DEPartition oldPartition, DEPartition newPartition);
}
