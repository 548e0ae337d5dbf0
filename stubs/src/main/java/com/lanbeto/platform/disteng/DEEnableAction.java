// Stand-in for the engine's distribution action on enabling partitions.
package com.lanbeto.platform.disteng;

public enum DEEnableAction
{
    JoinCluster, JoinClusterPurge, JoinClusterRestore
}
