// Stand-in for the engine's distribution audit of a sparse partition's node list.
package com.lanbeto.platform.disteng;

public enum DESparsePartitionAudit
{
    VerifyNodeList, IgnoreNodeList
}
