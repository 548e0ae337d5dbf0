// Stand-in for the engine's partition properties.
package com.lanbeto.platform.disteng;

public class DEProperties
{
    public String restoreFromNode = "";
    public boolean forceReplication;
    public long objectChunks = 1000;
    public long numThreads = 1;
    public DESparsePartitionAudit sparseAudit = DESparsePartitionAudit.VerifyNodeList;
    public DEReplicaAudit replicaAudit = DEReplicaAudit.ReplicaWaitActive;
    public DERemoteEnableAction remoteEnableAction = DERemoteEnableAction.EnablePartition;
    public boolean broadcastUpdates = true;
}
