// Stand-in for the engine's distribution action when a remote node enables a partition.
package com.lanbeto.platform.disteng;

public enum DERemoteEnableAction
{
    EnablePartition, LeaveDisabled
}
