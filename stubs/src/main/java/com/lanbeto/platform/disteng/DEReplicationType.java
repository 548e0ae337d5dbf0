// Stand-in for the engine's distribution replication type of a partition node.
package com.lanbeto.platform.disteng;

public enum DEReplicationType
{
    DataSynchronous, DataAsynchronous
}
