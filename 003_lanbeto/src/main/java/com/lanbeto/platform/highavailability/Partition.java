/*
 * Holds a read-only snapshot of one partition, built from parallel node and replication-type
 * arrays: the first node is the active node and the rest become ReplicaNode entries. Getters only
 * read this snapshot. update, migrate and setNotifier hand the partition name to PartitionManager
 * and leave the final fields untouched, so a new Partition must be fetched to see what they did.
 * Properties travels both ways: the constructor fills one from the node's values, and
 * copyDEProperties turns one into the DEProperties sent with requests.
 */
package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.disteng.DEProperties;
import com.lanbeto.platform.disteng.DEReplicationType;

import java.util.Date;

/**
 * A partition as the node sees it when asked (PartitionManager.getPartition):
 * its name, active node, replica nodes, state, status and properties.
 * update, migrate and setNotifier change the partition through the
 * PartitionManager.
 */
public final class Partition
{
    public static enum State
    {
        INITIAL, ACTIVE, UPDATING, MIGRATING, REPLICATING, UNAVAILABLE
    }

    public static enum Status
    {
        LOCAL_DISABLED, LOCAL_DEFINED, LOCAL_ENABLED, REMOTE_DEFINED, REMOTE_ENABLED
    }

    /**
     * Properties of a partition.
     */
    public static final class Properties
    {
        public static enum ForeignAudit
        {
            VERIFY_NODE_LIST, IGNORE_NODE_LIST
        }

        public static enum ReplicaAudit
        {
            WAIT_ACTIVE, DISCARD_REPLICA, IGNORE_REPLICA
        }

        public static enum RemoteEnableAction
        {
            ENABLE_PARTITION, LEAVE_DISABLED
        }

        public Properties()
        {
        }

        public void forceReplication(boolean force) { m_forceReplication = force; }
        public boolean getForceReplication() { return m_forceReplication; }
        public void setObjectsLockedPerTransaction(long objects) { m_objectChunks = objects; }
        public long getObjectsLockedPerTransaction() { return m_objectChunks; }
        public void setNumberOfThreads(long threads) { m_numThreads = threads; }
        public long getNumberOfThreads() { return m_numThreads; }
        public void setForeignPartitionAudit(ForeignAudit audit) { m_foreignAudit = audit; }
        public ForeignAudit getForeignPartitionAudit() { return m_foreignAudit; }
        public void setReplicaAudit(ReplicaAudit audit) { m_replicaAudit = audit; }
        public ReplicaAudit getReplicaAudit() { return m_replicaAudit; }
        public void setRemoteEnableAction(RemoteEnableAction action) { m_remoteEnableAction = action; }
        public RemoteEnableAction getRemoteEnableAction() { return m_remoteEnableAction; }
        public void setBroadcastDefinitionUpdates(boolean broadcast) { m_broadcastUpdates = broadcast; }
        public boolean getBroadcastDefinitionUpdates() { return m_broadcastUpdates; }
        /**
         * Null is stored as an empty string, so getRestoreFromNode never returns null.
         */
        public void restoreFromNode(String node) { m_restoreFromNode = node == null ? "" : node; }
        public String getRestoreFromNode() { return m_restoreFromNode; }

        /**
         * These defaults are what new Properties() holds, and so what defaultDEProperties and
         * copyDEProperties(null) send: no forced replication, 1000 objects locked per transaction,
         * one thread, node list verified, replicas waited on, remote enable enabling the
         * partition, and updates broadcast.
         */
        private boolean m_forceReplication = false;
        private long m_objectChunks = 1000;
        private long m_numThreads = 1;
        private ForeignAudit m_foreignAudit = ForeignAudit.VERIFY_NODE_LIST;
        private ReplicaAudit m_replicaAudit = ReplicaAudit.WAIT_ACTIVE;
        private RemoteEnableAction m_remoteEnableAction = RemoteEnableAction.ENABLE_PARTITION;
        private boolean m_broadcastUpdates = true;
        private String m_restoreFromNode = "";
    }

    /**
     * nodes and replicationTypes are parallel, with the active node at index 0. nodes must hold at
     * least one name and replicationTypes must be at least as long as nodes, while
     * replicationTypes[0] is never read.
     */
    Partition(String name, String[] nodes, DEReplicationType[] replicationTypes,
        State state, Status status, long lastUpdated, boolean forceReplication,
        long objectChunks, long numThreads, Properties.ForeignAudit foreignAudit,
        Properties.ReplicaAudit replicaAudit, Properties.RemoteEnableAction remoteEnableAction,
        boolean broadcastUpdates)
    {
        m_name = name;
        m_activeNode = nodes[0];
        // For example, nodes {A, B, C} give active A and replicas B and C, typed from
        // replicationTypes[1] and [2]; a single node gives an empty replica array.
        m_replicas = new ReplicaNode[nodes.length - 1];
        for (int i = 1; i < nodes.length; i++)
        {
            m_replicas[i - 1] = new ReplicaNode(nodes[i],
                PartitionManager.mapDEReplicationType(replicationTypes[i]));
        }
        m_state = state;
        m_status = status;
        // The state-change time arrives as milliseconds and is wrapped in a Date here.
        m_lastUpdated = new Date(lastUpdated);
        // restoreFromNode is not a constructor argument, so the snapshot keeps its empty default.
        m_properties = new Properties();
        m_properties.forceReplication(forceReplication);
        m_properties.setObjectsLockedPerTransaction(objectChunks);
        m_properties.setNumberOfThreads(numThreads);
        m_properties.setForeignPartitionAudit(foreignAudit);
        m_properties.setReplicaAudit(replicaAudit);
        m_properties.setRemoteEnableAction(remoteEnableAction);
        m_properties.setBroadcastDefinitionUpdates(broadcastUpdates);
    }

    public String getName() { return m_name; }
    public String getActiveNode() { return m_activeNode; }
    /**
     * A copy of the array is returned so callers cannot replace or reorder the snapshot's
     * replicas; ReplicaNode itself has only final fields.
     */
    public ReplicaNode[] getReplicaNodes() { return m_replicas.clone(); }
    public State getCurrentState() { return m_state; }
    public Status getCurrentStatus() { return m_status; }
    public Date getLastStateChangeTime() { return m_lastUpdated; }
    public Properties getProperties() { return m_properties; }

    /**
     * The active node followed by the replica nodes.
     */
    public String[] getNodeList()
    {
        // There is one slot more than the replicas, for the active node, so active A with replicas
        // B and C gives {A, B, C}, the order the constructor took apart.
        String[] nodes = new String[m_replicas.length + 1];
        nodes[0] = m_activeNode;
        for (int i = 0; i < m_replicas.length; i++)
        {
            nodes[i + 1] = m_replicas[i].nodeName;
        }
        return nodes;
    }

    /**
     * Changes the partition's properties.
     */
    public void update(Properties properties) throws NodeMismatch, NotActiveNode
    {
        // The whole property set is sent, not only changed values, and a null argument becomes all
        // defaults through copyDEProperties.
        PartitionManager.updatePartition(m_name, copyDEProperties(properties));
    }

    /**
     * Moves the partition to another active node and replicas.
     */
    public void migrate(Properties properties, String activeNode, ReplicaNode[] replicas)
        throws NotActiveNode
    {
        if (activeNode == null || activeNode.isEmpty())
        {
            throw new IllegalArgumentException("activeNode cannot be empty");
        }
        PartitionManager.validateReplicaList(replicas);
        // A null replica list means the active node alone, n = 1; two replicas give n = 3.
        int n = replicas == null ? 1 : replicas.length + 1;
        String[] nodes = new String[n];
        DEReplicationType[] types = new DEReplicationType[n];
        nodes[0] = activeNode;
        // The active node's slot always gets DataSynchronous; only replica slots are mapped from
        // their ReplicationType. Active A with replicas B SYNCHRONOUS and C ASYNCHRONOUS gives
        // nodes {A, B, C} and types {DataSynchronous, mapped SYNCHRONOUS, mapped ASYNCHRONOUS}.
        types[0] = DEReplicationType.DataSynchronous;
        for (int i = 1; i < n; i++)
        {
            nodes[i] = replicas[i - 1].nodeName;
            types[i] = PartitionManager.mapReplicationType(replicas[i - 1].replicationType);
        }
        PartitionManager.validateNodeList(nodes);
        // With null properties the partition keeps the settings of this snapshot, unlike update,
        // where null means the defaults.
        PartitionManager.migratePartition(m_name,
            copyDEProperties(properties == null ? m_properties : properties), nodes, types);
    }

    /**
     * Sets the notifier told of this partition's state changes.
     */
    public void setNotifier(PartitionNotifier notifier) throws PartitionNotFound
    {
        PartitionManager.setNotifier(m_name, notifier);
    }

    @Override
    public String toString()
    {
        // Gives text such as "p1 active A replica B:SYNCHRONOUS ACTIVE LOCAL_ENABLED", with each
        // replica rendered by ReplicaNode.toString.
        StringBuilder sb = new StringBuilder(m_name);
        sb.append(" active ").append(m_activeNode);
        for (ReplicaNode r : m_replicas)
        {
            sb.append(" replica ").append(r);
        }
        return sb.append(' ').append(m_state).append(' ').append(m_status).toString();
    }

    static DEProperties defaultDEProperties()
    {
        return copyDEProperties(new Properties());
    }

    /**
     * The audit and enable enums go through PartitionManager's mappers and the other values are
     * copied as they are; a null argument yields the same values as defaultDEProperties.
     */
    static DEProperties copyDEProperties(Properties properties)
    {
        DEProperties props = new DEProperties();
        Properties p = properties == null ? new Properties() : properties;
        props.restoreFromNode = p.getRestoreFromNode();
        props.forceReplication = p.getForceReplication();
        props.objectChunks = p.getObjectsLockedPerTransaction();
        props.numThreads = p.getNumberOfThreads();
        props.sparseAudit = PartitionManager.mapForeignAudit(p.getForeignPartitionAudit());
        props.replicaAudit = PartitionManager.mapReplicaAudit(p.getReplicaAudit());
        props.remoteEnableAction = PartitionManager.mapRemoteEnableAction(p.getRemoteEnableAction());
        props.broadcastUpdates = p.getBroadcastDefinitionUpdates();
        return props;
    }

    private final String m_name;
    private final String m_activeNode;
    private final ReplicaNode[] m_replicas;
    private final State m_state;
    private final Status m_status;
    private final Date m_lastUpdated;
    private final Properties m_properties;
}
