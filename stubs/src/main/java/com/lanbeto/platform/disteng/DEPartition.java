// Stand-in for the engine's partition record: nodes (active first, then replicas), their replication,
// state, status on this node, last change time (ms) and properties.
package com.lanbeto.platform.disteng;

public class DEPartition
{
    public String name;
    public String[] nodes;
    public DEReplicationType[] replicationTypeList;
    public PartitionState state = PartitionState.PartitionInitial;
    public PartitionStatus status = PartitionStatus.LocalDefined;
    public long lastUpdated = System.currentTimeMillis();
    public boolean forceReplication;
    public long objectChunks;
    public long numThreads;
    public DESparsePartitionAudit sparseAudit;
    public DEReplicaAudit replicaAudit;
    public DERemoteEnableAction remoteEnableAction;
    public boolean broadcastUpdates;

    DEPartition copy()
    {
        DEPartition p = new DEPartition();
        p.name = name;
        p.nodes = nodes.clone();
        p.replicationTypeList = replicationTypeList.clone();
        p.state = state;
        p.status = status;
        p.lastUpdated = lastUpdated;
        p.forceReplication = forceReplication;
        p.objectChunks = objectChunks;
        p.numThreads = numThreads;
        p.sparseAudit = sparseAudit;
        p.replicaAudit = replicaAudit;
        p.remoteEnableAction = remoteEnableAction;
        p.broadcastUpdates = broadcastUpdates;
        return p;
    }

    void setProperties(DEProperties props)
    {
        forceReplication = props.forceReplication;
        objectChunks = props.objectChunks;
        numThreads = props.numThreads;
        sparseAudit = props.sparseAudit;
        replicaAudit = props.replicaAudit;
        remoteEnableAction = props.remoteEnableAction;
        broadcastUpdates = props.broadcastUpdates;
    }
}
