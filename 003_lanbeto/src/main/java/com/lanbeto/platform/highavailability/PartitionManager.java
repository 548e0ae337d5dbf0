package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.disteng.DEDisableAction;
import com.lanbeto.platform.disteng.DEEnableAction;
import com.lanbeto.platform.disteng.DEMapperAudit;
import com.lanbeto.platform.disteng.DENodeMismatch;
import com.lanbeto.platform.disteng.DENotActiveNode;
import com.lanbeto.platform.disteng.DEPartition;
import com.lanbeto.platform.disteng.DEPartitionManager;
import com.lanbeto.platform.disteng.DEPartitionNotFound;
import com.lanbeto.platform.disteng.DEPartitionNotifier;
import com.lanbeto.platform.disteng.DEProperties;
import com.lanbeto.platform.disteng.DERemoteEnableAction;
import com.lanbeto.platform.disteng.DEReplicaAudit;
import com.lanbeto.platform.disteng.DEReplicationType;
import com.lanbeto.platform.disteng.DESparsePartitionAudit;
import com.lanbeto.platform.disteng.PartitionState;
import com.lanbeto.platform.disteng.PartitionStatus;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Static functions to deal with object partitioning. The definePartition
 * methods enable the user to define a partition. {@link #getPartitions} and
 * {@link #getPartition} return the current partition list and a specific
 * partition. Partition mappers are installed with the setMapper methods.
 * <p>
 * Any object passed to this class must be a managed object.
 * </p>
 * 
 * @see ManagedObject
 * @see Partition
 */
public final class PartitionManager
{
    /**
     * Actions available when enabling the partitions
     */
    public static enum EnableAction
    {
        /**
         * Each value maps one-to-one onto the engine enable action in mapEnable.
         */
        JOIN_CLUSTER, JOIN_CLUSTER_PURGE, JOIN_CLUSTER_RESTORE
    }

    /**
     * Actions available when disabling the partitions
     */
    public static enum DisableAction
    {
        /**
         * Each value maps one-to-one onto the engine disable action in mapDisable.
         */
        LEAVE_CLUSTER, LEAVE_CLUSTER_FORCE
    }

    /**
     * Retrieve a List of all defined Partitions on this node
     * 
     * @return List of partition information.
     */
    public static final Partition[] getPartitions()
    {
        // Returns a new array with one converted entry per engine partition, in the engine's
        // order, and an empty array when none are defined.
        DEPartitionManager pm = new DEPartitionManager();
        DEPartition[] dp = pm.getPartitions();

        Partition[] pa = new Partition[dp.length];
        for (int i = 0; i < dp.length; i++) {
            pa[i] = _getPartition(dp[i]);
        }
        return pa;
    }

    /**
     * Retrieve the Attributes for a specific Partition
     * 
     * @param partitionName
     *            Name of the partition to retrieve
     * @return Partition object for the specified partition
     * @throws IllegalArgumentException
     *             if partitionName is empty.
     * @throws PartitionNotFound
     *             if the partition is not defined
     */
    public static final Partition getPartition(String partitionName)
            throws IllegalArgumentException, PartitionNotFound
    {
        // A null partitionName throws NullPointerException here, not IllegalArgumentException.
        if (partitionName.isEmpty()) {
            throw new IllegalArgumentException(
                    "partitionName cannot be empty");
        }
        return _getPartition(partitionName);
    }

    /**
     * Return the partition that this Object exists in.
     * 
     * @param obj
     *            Object that you wish to query
     * @return Partition object that the specified object exists in.
     * @throws ManagedClassError
     *             if the object is not managed
     * @throws PartitionNotFound
     *             if the object is not partitioned
     */
    public static final Partition getObjectPartition(Object obj)
            throws ManagedClassError, PartitionNotFound
    {
        checkManagedObject(obj);
        DEPartitionManager pm = new DEPartitionManager();
        String partitionName = pm.getObjectPartition(obj);
        // An empty name from the partition manager means the object has no partition. It is
        // checked here because _getPartition asserts a non-empty name.
        if (partitionName.length() == 0) {
            throw new PartitionNotFound(
                    "No Partition exists for object '" + obj + "'");
        }
        return _getPartition(partitionName);
    }

    /**
     * Repartition an existing instance based on the installed mapper. The
     * locality of the instance is cleared before the instance is
     * repartitioned.
     * 
     * @param obj
     *            the instance to repartition
     * @throws ManagedClassError
     *             if the instance is not managed or its locality cannot be
     *             cleared.
     */
    public static final void repartitionInstance(Object obj)
            throws ManagedClassError
    {
        checkManagedObject(obj);
        try {
            // getField finds only public fields. A class without a public $m_locality field ends
            // in NoSuchFieldException, which is reported as ManagedClassError.
            Field f = obj.getClass().getField("$m_locality");
            // Locality must be reset to zero before repartitionObject below, as the method
            // contract states. setByte also works for wider numeric fields by widening, but throws
            // IllegalArgumentException for other field types.
            f.setByte(obj, (byte) 0);
        }
        catch (NoSuchFieldException ex) {
            throw new ManagedClassError(
                    "Clearing locality failed: " + ex.getMessage());
        }
        catch (SecurityException ex) {
            throw new ManagedClassError(
                    "Clearing locality failed: " + ex.getMessage());
        }
        catch (IllegalArgumentException ex) {
            throw new ManagedClassError(
                    "Clearing locality failed: " + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
            throw new ManagedClassError(
                    "Clearing locality failed: " + ex.getMessage());
        }

        DEPartitionManager pm = new DEPartitionManager();
        pm.repartitionObject(obj);
    }

    /**
     * Create a new partition on the local node. All nodes use synchronous
     * replication.
     * 
     * @param partitionName
     *            Name of the partition.
     * @param nodes
     *            An array of node names, the first node specifies the
     *            permanent location of the object. Any additional nodes are
     *            backup nodes.
     * @throws IllegalArgumentException
     *             if partitionName is empty, or nodes is empty, contains an
     *             empty entry or contains duplicates.
     * @deprecated
     */
    @Deprecated
    public static final void definePartition(String partitionName,
            String[] nodes) throws IllegalArgumentException
    {
        if (partitionName.isEmpty()) {
            throw new IllegalArgumentException(
                    "partitionName cannot be empty");
        }
        validateNodeList(nodes);
        // Every node gets synchronous replication, the active node at index 0 included.
        DEReplicationType[] rtl = new DEReplicationType[nodes.length];
        for (int i = 0; i < rtl.length; i++) {
            rtl[i] = DEReplicationType.DataSynchronous;
        }
        DEProperties props = Partition.defaultDEProperties();
        definePartition(partitionName, props, nodes, rtl);
    }

    /**
     * Create a new partition on the local node with the specified restore
     * node. All nodes use synchronous replication.
     * 
     * @param partitionName
     *            Name of the partition.
     * @param restoreFromNode
     *            Name of a Remote node to request the partition data from.
     * @param nodes
     *            an array of node names, the first node specifies the
     *            permanent location of the object Any additional nodes are
     *            backup nodes.
     * @throws IllegalArgumentException
     *             if partitionName or restoreFromNode is empty, or nodes is
     *             empty, contains an empty entry or contains duplicates.
     * @throws NotActiveNode
     *             if this node is not the active node
     * @deprecated
     * @see #definePartition(String, Partition.Properties, String, ReplicaNode[])
     */
    @Deprecated
    public static final void definePartition(String partitionName,
            String restoreFromNode, String[] nodes)
            throws IllegalArgumentException, NotActiveNode
    {
        // restoreFromNode is checked first, so when both names are empty the error names
        // restoreFromNode.
        if (restoreFromNode.isEmpty()) {
            throw new IllegalArgumentException(
                    "restoreFromNode cannot be empty");
        }

        if (partitionName.isEmpty()) {
            throw new IllegalArgumentException(
                    "partitionName cannot be empty");
        }

        validateNodeList(nodes);
        DEReplicationType[] rtl = new DEReplicationType[nodes.length];
        for (int i = 0; i < rtl.length; i++) {
            rtl[i] = DEReplicationType.DataSynchronous;
        }
        DEProperties props = Partition.defaultDEProperties();
        props.restoreFromNode = restoreFromNode;
        definePartition(partitionName, props, nodes, rtl);
    }

    /**
     * Define a new partition or update an existing partition
     * 
     * @param partitionName
     *            Name of the partition.
     * @param partitionProperties
     *            Partition attributes, such as number of threads to run for
     *            this partition.
     * @param activeNode
     *            the name of the active node for the partition
     * @param replicas
     *            an array of replica descriptors, specifying the replica
     *            node names and the replication type for the node. this
     *            array can be null, allowing a local partition with no
     *            replicas at all. The allowable replication types are
     *            SYNCHRONOUS or ASYNCHRONOUS.
     * @throws IllegalArgumentException
     *             if partitionName or activeNode is empty, a replica entry
     *             is null, or the node names are empty or not unique.
     * @throws NotActiveNode
     *             if the active node does not match the node name of this
     *             node
     * @throws ResourceUnavailableException
     *             if the partition cannot be defined due to a resource issue
     */
    public static final void definePartition(String partitionName,
            Partition.Properties partitionProperties, String activeNode,
            ReplicaNode replicas[]) throws IllegalArgumentException,
            NotActiveNode, ResourceUnavailableException
    {
        if (partitionName.isEmpty()) {
            throw new IllegalArgumentException(
                    "partitionName cannot be empty");
        }

        if (activeNode.isEmpty()) {
            throw new IllegalArgumentException(
                    "activeNode cannot be empty");
        }
        // Null replica entries are rejected before nodeName is read below, so they raise
        // IllegalArgumentException rather than NullPointerException.
        validateReplicaList(replicas);
        // The active node is always at index 0 and the replicas follow in order. For example, two
        // replicas give a three-entry array {active, r0, r1}.
        int nodeLength = replicas == null ? 1 : replicas.length + 1;
        String[] nodes = new String[nodeLength];
        nodes[0] = activeNode;
        if (replicas != null) {
            for (int i = 0; i < replicas.length; i++) {
                assert i + 1 < nodeLength;
                nodes[i + 1] = replicas[i].nodeName;
            }
        }
        // Running the node check on the combined list also rejects a replica whose name equals the
        // active node, or one with a null or empty name.
        validateNodeList(nodes);
        DEReplicationType[] rtl = new DEReplicationType[nodes.length];
        // rtl is index-aligned with nodes. The active node is always synchronous, whatever
        // replication types the replicas ask for.
        rtl[0] = DEReplicationType.DataSynchronous; // entry for the active node
        if (replicas != null) {
            for (int i = 0; i < replicas.length; i++) {
                rtl[i + 1] = mapReplicationType(
                        replicas[i].replicationType);
            }
        }
        // The public properties are translated into the engine form before the call.
        DEProperties props = Partition
                .copyDEProperties(partitionProperties);
        definePartition(partitionName, props, nodes, rtl);
    }

    /**
     * Set the mapper for this class. The name of the class is obtained using
     * Class.getName(). The mapper is installed with IGNORE_PARTITIONING
     * auditing.
     * 
     * @param managedClass
     *            managed class to associate with the mapper.
     * @param partitionMapper
     *            mapper object providing instance to partition mapping. Must
     *            not be null.
     * 
     * @throws ManagedClassError
     *             if the provided class is not managed or the mapper cannot
     *             be set
     **/
    public static final void setMapper(Class<?> managedClass,
            PartitionMapper partitionMapper) throws ManagedClassError
    {
        setMapper(managedClass, partitionMapper, null);
    }

    /**
     * Set the mapper for this class. The name of the class is obtained using
     * Class.getName().
     * 
     * @param managedClass
     *            managed class to associate with the mapper.
     * @param partitionMapper
     *            mapper object providing instance to partition mapping. Must
     *            not be null.
     * @param mapperProperties
     *            mapper properties including auditing settings. If null,
     *            IGNORE_PARTITIONING will be used.
     * @return the mapper returned by the partition manager.
     * 
     * @throws ManagedClassError
     *             if the provided class is not managed or the mapper cannot
     *             be set
     **/
    public static final PartitionMapper setMapper(Class<?> managedClass,
            PartitionMapper partitionMapper,
            PartitionMapper.Properties mapperProperties)
            throws ManagedClassError
    {
        try {
            // The managed-class check runs before the null-mapper check. A null mapper for an
            // unmanaged class therefore fails with ManagedClassError, not NullPointerException.
            checkManagedClass(managedClass);
            return setMapper(managedClass.getName(), partitionMapper,
                    mapperProperties);
        }
        catch (ResourceUnavailableException ex) {
            throw new ManagedClassError(ex.getMessage());
        }
    }

    /**
     * Set the mapper for the provided type name.
     * 
     * @param typeName
     *            class type name for which the mapper is to be associated
     *            with
     * @param partitionMapper
     *            mapper object providing instance to partition mapping. Must
     *            not be null.
     * @param mapperProperties
     *            mapper properties including auditing settings. If null,
     *            IGNORE_PARTITIONING will be used.
     * @return the mapper returned by the partition manager.
     * 
     * @throws NullPointerException
     *             if partitionMapper is null.
     * @throws ResourceUnavailableException
     *             if the mapper cannot be set.
     */
    public static final PartitionMapper setMapper(String typeName,
            PartitionMapper partitionMapper,
            PartitionMapper.Properties mapperProperties)
            throws ResourceUnavailableException
    {
        // A null mapper passed to setMapperAudit is how clearMapper removes a mapper, so it is
        // refused here to keep clearing to clearMapper alone.
        if (partitionMapper == null) {
            throw new NullPointerException(
                    "partitionMapper cannot be null");
        }

        DEPartitionManager pm = new DEPartitionManager();
        // With no properties given, auditing defaults to IGNORE_PARTITIONING, the same as the
        // Properties default constructor.
        DEMapperAudit audit = mapperProperties == null
                ? DEMapperAudit.MapperIgnore
                : mapAudit(mapperProperties.getAudit());
        return (PartitionMapper) pm.setMapperAudit(typeName,
                partitionMapper, audit);
    }

    /**
     * Clear the mapper for this class. The name of the class is obtained
     * using Class.getName().
     * 
     * @param managedClass
     *            class whose mapper is cleared.
     * 
     * @throws ManagedClassError
     *             if the mapper cannot be cleared
     **/
    public static final void clearMapper(Class<?> managedClass)
            throws ManagedClassError
    {
        try {
            // Unlike setMapper, no managed-class check is made before clearing.
            clearMapper(managedClass.getName());
        }
        catch (ResourceUnavailableException ex) {
            throw new ManagedClassError(ex.getMessage());
        }
    }

    /**
     * Clear any assigned mapper for the provided type name.
     * 
     * @param typeName
     *            class type name whose mapper is cleared
     * 
     * @throws ResourceUnavailableException
     *             if the mapper cannot be cleared.
     */
    public static final void clearMapper(String typeName)
            throws ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        // A null mapper with ignore auditing clears any existing mapping.
        pm.setMapperAudit(typeName, null, DEMapperAudit.MapperIgnore);
    }

    /**
     * Query if the given managed class is currently partitioned.
     * 
     * @deprecated this method has been moved to
     *             {@link ManagedObject#isPartitioned}.
     *             
     * @param managedClass managed class to check 
     * 
     */

    @Deprecated
    public static final boolean isPartitioned(Class<?> managedClass)
    {
        return ManagedObject.isPartitioned(managedClass);
    }

    /**
     * Enable the partitions defined on this node.
     * 
     * @param enableAction
     *            the action to perform when joining the cluster.
     * @throws NodeMismatch
     *             if the partition information mismatches information on
     *             remote nodes.
     * @throws ResourceUnavailableException
     *             if enable failed due to a resource issue
     * 
     * @see #getPartitions()
     * @see #getPartition(String)
     */
    public static final void enablePartitions(EnableAction enableAction)
            throws NodeMismatch, ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        try {
            // The engine's mismatch exception is translated into the public NodeMismatch, carrying
            // the engine message.
            pm.enablePartitions(mapEnable(enableAction));
        }
        catch (DENodeMismatch ex) {
            throw new NodeMismatch(ex.errMsg);
        }
    }

    /**
     * Disable the partitions on this node.
     * 
     * @param disableAction
     *            the action to perform when leaving the cluster.
     * @throws ResourceUnavailableException
     *             if disable failed due to a resource issue
     * 
     */
    public static final void disablePartitions(DisableAction disableAction)
            throws ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.disablePartitions(mapDisable(disableAction));
    }

    /**
     * Wait for a remote node.
     * 
     * @param remoteNode
     *            the name of the remote node to wait for
     * @throws ResourceUnavailableException
     *             if the wait failed due to a resource issue
     */
    public static final void waitForNode(String remoteNode)
            throws ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.waitForNode(remoteNode);
    }

    /**
     * Get the partitions of the specified remote node.
     * 
     * @param remoteNode
     *            the name of the remote node
     * @throws ResourceUnavailableException
     *             if the request failed due to a resource issue
     */
    public static final void getRemotePartitions(String remoteNode)
            throws ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.getRemotePartitions(remoteNode);
    }

    /**
     * Return the 64-bit representation of the hash of the provided node
     * name.
     * 
     * @deprecated use hashLocationAsString instead.
     * @see #hashLocationAsString(String)
     * 
     * @param nodeName
     *            node name to hash.
     */
    @Deprecated
    public static final long hashLocation(String nodeName)
    {
        DEPartitionManager pm = new DEPartitionManager();
        return pm.hashLocation(nodeName);
    }

    /**
     * Return the string representation of the hash of the provided node
     * name.
     * 
     * @param nodeName
     *            node name to hash.
     * @return the string representation of the hash of the provided node
     *         name
     */
    public static final String hashLocationAsString(String nodeName)
    {
        DEPartitionManager pm = new DEPartitionManager();
        return pm.hashLocationAsString(nodeName);
    }

    /**
     * Register the distribution logger and install the distributed query
     * support, once.
     */

    private static final void initialize()
    {
        // The static initializer calls this once per class load, and the null check guards any
        // further call. m_logger has no initializer of its own. If one is added, it must stay
        // above the static block, or it would reset the field after initialize ran.
        if (m_logger == null) {
            m_logger = new DistributionLogger();
            LogManager lm = LogManager.getLogManager();
            // The static field keeps the logger reachable; LogManager holds registered loggers
            // only through weak references.
            lm.addLogger(m_logger);
            ManagedObject.setDistributedQuery(new DistributedQuery());
        }
    }

    /**
     * Update the parameters of the specified partition with the newly
     * supplied values.
     * 
     * @param existingPartition
     *            name of the partition
     * @param props
     *            updated properties for the partition
     * @throws NodeMismatch
     *             if the partition manager reports a node mismatch
     * @throws NotActiveNode
     *             if this node is not the active node
     */
    static final void updatePartition(String existingPartition,
            DEProperties props) throws NodeMismatch, NotActiveNode
    {
        DEPartitionManager pm = new DEPartitionManager();
        try {
            // Both engine exceptions are translated into their public counterparts, keeping the
            // message.
            pm.updatePartition(existingPartition, props);
        }
        catch (DENodeMismatch ex) {
            throw new NodeMismatch(ex.errMsg);
        }
        catch (DENotActiveNode ex) {
            throw new NotActiveNode(ex.errMsg);
        }
    }

    /**
     * Migrate a partition to the provided nodes.
     * 
     * @param partitionName
     *            name of the partition
     * @param props
     *            updated properties for the partition
     * @param nodes
     *            names of the nodes for the partition
     * @param replicationTypes
     *            replication types for the nodes
     * @throws NotActiveNode
     *             if this node is not the active node
     */
    static final void migratePartition(String partitionName,
            DEProperties props, String[] nodes,
            DEReplicationType[] replicationTypes) throws NotActiveNode

    {
        DEPartitionManager pm = new DEPartitionManager();
        try {
            pm.migratePartition(partitionName, props, nodes,
                    replicationTypes);
        }
        catch (DENotActiveNode ex) {
            throw new NotActiveNode(ex.errMsg);
        }
    }

    /**
     * Set the notifier for the specified partition.
     * 
     * @param partitionName
     *            name of the partition
     * @param partitionNotifier
     *            notifier to call on partition state changes
     * @throws PartitionNotFound
     *             if partition is not found
     */
    static final void setNotifier(String partitionName,
            PartitionNotifier partitionNotifier) throws PartitionNotFound
    {
        // The user notifier is wrapped so engine partitions are converted to public Partition
        // objects before delivery.
        Notifier notifier = new Notifier(partitionNotifier);
        DEPartitionManager pm = new DEPartitionManager();
        pm.setNotifier(partitionName, notifier);
    }

    static void validateReplicaList(ReplicaNode[] replicas)
            throws IllegalArgumentException
    {
        if (replicas != null) {
            for (int i = 0; i < replicas.length; i++) {
                ReplicaNode r = replicas[i];
                if (r == null) {
                    throw new IllegalArgumentException(
                            "Replica entry at index " + i
                                    + " cannot be empty");
                }
            }
        }
    }

    static void validateNodeList(String[] nodes)
            throws IllegalArgumentException
    {
        HashSet<String> nodeSet = new HashSet<String>();

        // A null array throws NullPointerException. An empty array is rejected because index 0
        // must name the active node.
        if (nodes.length == 0) {
            throw new IllegalArgumentException(
                    "The node array must have at least one entry");
        }
        for (int i = 0; i < nodes.length; i++) {
            String node = nodes[i];

            if (node == null || node.isEmpty()) {
                throw new IllegalArgumentException("Node entry at index "
                        + i + " cannot be empty");
            }
            // Duplicates are found with String.equals, so matching is case-sensitive. For example,
            // {"A", "B", "A"} is rejected at index 2.
            if (nodeSet.contains(node)) {
                throw new IllegalArgumentException("Node entry " + node
                        + " at index " + i
                        + " is a duplicate. All nodes must be unique");
            }
            nodeSet.add(node);
        }
    }

    /**
     * Internal support for grabbing a partition.
     */
    private static Partition _getPartition(String partitionName)
            throws PartitionNotFound
    {
        // Public callers check for an empty name before they get here.
        assert !partitionName.isEmpty();
        DEPartitionManager pm = new DEPartitionManager();
        try {
            return _getPartition(pm.getPartition(partitionName));
        }
        catch (DEPartitionNotFound ex) {
            throw new PartitionNotFound(ex.errMsg);
        }
    }

    /**
     * Internal support for grabbing a partition.
     */
    private static Partition _getPartition(DEPartition p)
    {
        // Every engine enum is translated. The node and replication-type lists are passed through
        // as they are.
        return new Partition(p.name, p.nodes, p.replicationTypeList,
                mapState(p.state), mapStatus(p.status), p.lastUpdated,
                p.forceReplication, p.objectChunks, p.numThreads,
                mapDEForeignAudit(p.sparseAudit),
                mapDEReplicaAudit(p.replicaAudit),
                mapDERemoteEnableAction(p.remoteEnableAction),
                p.broadcastUpdates);
    }

    /**
     * Forwards partition state changes to the user notifier; deletes itself
     * once that notifier no longer exists.
     */
    private static class Notifier extends DEPartitionNotifier
    {
        PartitionNotifier m_partitionNotifier;

        /**
         * stateChange
         */
        @Override
        public void stateChange(DEPartition oldPartition,
                DEPartition newPartition)
        {
            // Once the wrapped notifier is empty, the wrapper deletes itself and this change is
            // not delivered. The notifier therefore stays registered only while its target exists.
            if (ManagedObject.isEmpty(m_partitionNotifier)) {
                ManagedObject.delete(this);
            }
            else {
                m_partitionNotifier
                        .stateChange(_getPartition(oldPartition),
                                _getPartition(newPartition));
            }
        }

        /**
         * Constructor
         */
        Notifier(PartitionNotifier partitionNotifier)
        {
            m_partitionNotifier = partitionNotifier;
        }
    }

    /**
     * Define a partition with the given properties, nodes and replication
     * types.
     * 
     * @throws NotActiveNode
     *             if this node is not the active node
     */
    private static void definePartition(String partitionName,
            DEProperties props, String[] nodes,
            DEReplicationType[] replicationTypes) throws NotActiveNode
    {
        DEPartitionManager pm = new DEPartitionManager();
        try {
            pm.definePartition(partitionName, props, nodes,
                    replicationTypes);
        }
        catch (DENotActiveNode ex) {
            throw new NotActiveNode(ex.errMsg);
        }
    }

    private static Partition.State mapState(PartitionState state)
    {
        Partition.State s;
        switch (state) {
        case PartitionInitial:
            s = Partition.State.INITIAL;
            break;
        case PartitionActive:
            s = Partition.State.ACTIVE;
            break;
        case PartitionUpdating:
            s = Partition.State.UPDATING;
            break;
        case PartitionMigrating:
            s = Partition.State.MIGRATING;
            break;
        case PartitionReplicating:
            s = Partition.State.REPLICATING;
            break;
        // With assertions off, any state not listed maps to UNAVAILABLE. A null state makes the
        // switch throw NullPointerException. The other mapping methods below follow the same rule.
        default:
            assert state == PartitionState.PartitionUnavailable;
            s = Partition.State.UNAVAILABLE;
            break;
        }
        return s;
    }

    private static Partition.Status mapStatus(PartitionStatus status)
    {
        Partition.Status s;
        switch (status) {
        case LocalDisabled:
            s = Partition.Status.LOCAL_DISABLED;
            break;
        case LocalDefined:
            s = Partition.Status.LOCAL_DEFINED;
            break;
        case LocalEnabled:
            s = Partition.Status.LOCAL_ENABLED;
            break;
        case RemoteDefined:
            s = Partition.Status.REMOTE_DEFINED;
            break;
        default:
            assert status == PartitionStatus.RemoteEnabled;
            s = Partition.Status.REMOTE_ENABLED;
        }
        return s;
    }

    static DEEnableAction mapEnable(EnableAction enableAction)
    {
        DEEnableAction e;
        switch (enableAction) {
        case JOIN_CLUSTER:
            e = DEEnableAction.JoinCluster;
            break;
        case JOIN_CLUSTER_PURGE:
            e = DEEnableAction.JoinClusterPurge;
            break;
        default:
            assert enableAction == EnableAction.JOIN_CLUSTER_RESTORE;
            e = DEEnableAction.JoinClusterRestore;
        }
        return e;
    }

    static DEDisableAction mapDisable(DisableAction disableAction)
    {
        DEDisableAction e;
        switch (disableAction) {
        case LEAVE_CLUSTER:
            e = DEDisableAction.LeaveCluster;
            break;
        default:
            assert disableAction == DisableAction.LEAVE_CLUSTER_FORCE;
            e = DEDisableAction.LeaveClusterForce;
        }
        return e;
    }

    static DEReplicationType mapReplicationType(
            ReplicaNode.ReplicationType replicationType)
    {
        DEReplicationType rt;
        switch (replicationType) {
        case SYNCHRONOUS:
            rt = DEReplicationType.DataSynchronous;
            break;
        default:
            assert replicationType == ReplicaNode.ReplicationType.ASYNCHRONOUS;
            rt = DEReplicationType.DataAsynchronous;
            break;
        }
        return rt;
    }

    static ReplicaNode.ReplicationType mapDEReplicationType(
            DEReplicationType rt)
    {
        ReplicaNode.ReplicationType replicationType;
        switch (rt) {
        case DataSynchronous:
            replicationType = ReplicaNode.ReplicationType.SYNCHRONOUS;
            break;
        default:
            assert rt == DEReplicationType.DataAsynchronous;
            replicationType = ReplicaNode.ReplicationType.ASYNCHRONOUS;
            break;
        }
        return replicationType;
    }

    static DESparsePartitionAudit mapForeignAudit(
            Partition.Properties.ForeignAudit foreignAudit)
    {
        DESparsePartitionAudit spa;
        switch (foreignAudit) {
        case VERIFY_NODE_LIST:
            spa = DESparsePartitionAudit.VerifyNodeList;
            break;
        default:
            assert foreignAudit == Partition.Properties.ForeignAudit.IGNORE_NODE_LIST;
            spa = DESparsePartitionAudit.IgnoreNodeList;
            break;
        }
        return spa;
    }

    static Partition.Properties.ForeignAudit mapDEForeignAudit(
            DESparsePartitionAudit sparseAudit)
    {
        Partition.Properties.ForeignAudit spa;
        switch (sparseAudit) {
        case VerifyNodeList:
            spa = Partition.Properties.ForeignAudit.VERIFY_NODE_LIST;
            break;
        default:
            assert sparseAudit == DESparsePartitionAudit.IgnoreNodeList;
            spa = Partition.Properties.ForeignAudit.IGNORE_NODE_LIST;
            break;
        }
        return spa;
    }

    static DEReplicaAudit mapReplicaAudit(
            Partition.Properties.ReplicaAudit replicaAudit)
    {
        DEReplicaAudit ra;
        switch (replicaAudit) {
        case IGNORE_REPLICA:
            ra = DEReplicaAudit.ReplicaIgnore;
            break;
        case DISCARD_REPLICA:
            ra = DEReplicaAudit.ReplicaDiscard;
            break;
        default:
            assert replicaAudit == Partition.Properties.ReplicaAudit.WAIT_ACTIVE;
            ra = DEReplicaAudit.ReplicaWaitActive;
            break;
        }
        return ra;
    }

    static Partition.Properties.ReplicaAudit mapDEReplicaAudit(
            DEReplicaAudit replicaAudit)
    {
        Partition.Properties.ReplicaAudit ra;
        switch (replicaAudit) {
        case ReplicaIgnore:
            ra = Partition.Properties.ReplicaAudit.IGNORE_REPLICA;
            break;
        case ReplicaDiscard:
            ra = Partition.Properties.ReplicaAudit.DISCARD_REPLICA;
            break;
        default:
            assert replicaAudit == DEReplicaAudit.ReplicaWaitActive;
            ra = Partition.Properties.ReplicaAudit.WAIT_ACTIVE;
            break;
        }
        return ra;
    }

    static DERemoteEnableAction mapRemoteEnableAction(
            Partition.Properties.RemoteEnableAction remoteEnableAction)
    {
        DERemoteEnableAction rea;
        switch (remoteEnableAction) {
        case ENABLE_PARTITION:
            rea = DERemoteEnableAction.EnablePartition;
            break;
        default:
            assert remoteEnableAction == Partition.Properties.RemoteEnableAction.LEAVE_DISABLED;
            rea = DERemoteEnableAction.LeaveDisabled;
            break;
        }
        return rea;
    }

    static Partition.Properties.RemoteEnableAction mapDERemoteEnableAction(
            DERemoteEnableAction remoteEnableAction)
    {
        Partition.Properties.RemoteEnableAction rea;
        switch (remoteEnableAction) {
        case EnablePartition:
            rea = Partition.Properties.RemoteEnableAction.ENABLE_PARTITION;
            break;
        default:
            assert remoteEnableAction == DERemoteEnableAction.LeaveDisabled;
            rea = Partition.Properties.RemoteEnableAction.LEAVE_DISABLED;
            break;
        }
        return rea;
    }

    private static DEMapperAudit mapAudit(
            PartitionMapper.Properties.Audit audit)
    {
        DEMapperAudit e;
        switch (audit) {
        case VERIFY_PARTITIONING:
        // Both spellings map to the same verify audit, so the deprecated name behaves exactly like
        // the correct one.
        case VERIFY_PARTIONING:
            e = DEMapperAudit.MapperVerify;
            break;
        case VERIFY_DEFER_INSTALL:
            e = DEMapperAudit.MapperDefer;
            break;
        // Any audit value not listed falls back to ignoring when assertions are disabled.
        default:
            assert audit == PartitionMapper.Properties.Audit.IGNORE_PARTITIONING;
            e = DEMapperAudit.MapperIgnore;
            break;
        }
        return e;
    }

    /**
     * Ensure the provided object is a managed object
     * 
     * @param obj
     *            object to check
     * 
     * @throws ManagedClassError
     *             if obj is not a Managed object.
     */
    private static void checkManagedObject(Object obj)
    {
        if (!ManagedObject.isManaged(obj)) {
            throw new ManagedClassError("class " + obj.getClass().getName()
                    + " is not a Managed class.");
        }
    }

    /**
     * Ensure the provided type is a managed type
     * 
     * @param klass
     *            class to check
     * 
     * @throws ManagedClassError
     *             if klass is not a Managed class.
     */
    private static void checkManagedClass(Class<?> klass)
    {
        if (!ManagedObject.isManagedClass(klass)) {
            throw new ManagedClassError("class " + klass.getName()
                    + " is not a Managed class.");
        }
    }

    /**
     * Not instantiable; all members are static.
     */
    private PartitionManager()
    {
    }

    /**
     * The logger this manager uses
     */
    private static DistributionLogger m_logger;

    // Logger used to turn distribution debug tracing on and off
    private static class DistributionLogger extends Logger
    {
        /**
         * Tracing stays off until setLevel is called with a level at FINEST or finer.
         */
        private boolean m_enabled = false;

        DistributionLogger()
        {
            // The logger is named after this package, so logging configuration for that name
            // controls debug tracing. No resource bundle is used.
            super("com.lanbeto.platform.highavailability", null);
        }

        @Override
        public void setLevel(Level level)
        {
            super.setLevel(level);
            // A null level means the logger inherits its parent's level; in that case the trace
            // flag is left as it was and the partition manager is not told.
            if (level != null) {
                // Debug tracing is enabled only at FINEST or finer
                m_enabled = (level.intValue() <= Level.FINEST.intValue());

                // The trace call always runs inside a transaction. It joins the caller's
                // transaction when one is active; otherwise it opens its own short one.
                if (Transaction.isActive()) {
                    debugTrace();
                }
                else {
                    new Transaction("DistributionLogger")
                    {

                        @Override
                        protected void run() throws Rollback
                        {
                            DistributionLogger.this.debugTrace();
                        }
                    }.execute();
                }
            }
        }

        private void debugTrace()
        {
            DEPartitionManager pm = new DEPartitionManager();
            pm.debugTrace(m_enabled);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder(
                    "DistributionLogger: debug tracing is ");
            sb.append(m_enabled ? "enabled" : "disabled");
            return sb.toString();
        }
    }

    /**
     * Initialize on class load.
     */
    static
    {
        // Installs the logger and distributed query support before any method of this class can
        // run.
        initialize();
    }
}
