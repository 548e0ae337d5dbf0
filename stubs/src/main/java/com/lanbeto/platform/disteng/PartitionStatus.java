// Stand-in for the engine's distribution status of a partition on this node.
package com.lanbeto.platform.disteng;

public enum PartitionStatus
{
    LocalDisabled, LocalDefined, LocalEnabled, RemoteDefined, RemoteEnabled
}
