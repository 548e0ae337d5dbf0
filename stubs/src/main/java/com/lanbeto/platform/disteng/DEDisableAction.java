// Stand-in for the engine's distribution action on disabling partitions.
package com.lanbeto.platform.disteng;

public enum DEDisableAction
{
    LeaveCluster, LeaveClusterForce
}
