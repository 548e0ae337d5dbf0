/*
 * An immutable pair of a node name and a ReplicationType, checked when it is built; Partition
 * reads the package-visible fields directly when it assembles node and type arrays.
 */
package com.lanbeto.platform.highavailability;

/**
 * A replica node of a partition and how it is replicated to.
 */
public final class ReplicaNode
{
    public static enum ReplicationType
    {
        SYNCHRONOUS, ASYNCHRONOUS
    }

    public ReplicaNode(String nodeName, ReplicationType replicationType)
    {
        // Null and empty names are refused here, but replicationType is not checked, and a null
        // one prints as "null" in toString.
        if (nodeName == null || nodeName.isEmpty())
        {
            throw new IllegalArgumentException("nodeName cannot be empty");
        }
        this.nodeName = nodeName;
        this.replicationType = replicationType;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public ReplicationType getReplicationType()
    {
        return replicationType;
    }

    @Override
    public String toString()
    {
        return nodeName + ":" + replicationType;
    }

    final String nodeName;
    final ReplicationType replicationType;
}
