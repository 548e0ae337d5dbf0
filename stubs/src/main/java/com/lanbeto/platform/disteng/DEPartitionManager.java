// Stand-in for the engine's partition manager: the partition table of the cluster as this node sees it,
// kept in memory; the mappers that place objects of a type into partitions; partition notifiers; and the
// nodes known to be active (this node, named by com.lanbeto.platform.node.name, and nodes reported active).
// Remote queries and loads go to the listed remote nodes, which must be active.
package com.lanbeto.platform.disteng;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.QueryScope;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.TypeDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class DEPartitionManager
{
    private static final Map<String, DEPartition> s_partitions = new LinkedHashMap<>();
    private static final Map<String, DEPartitionMapper> s_mappers = new LinkedHashMap<>();
    private static final Map<String, List<DEPartitionNotifier>> s_notifiers = new LinkedHashMap<>();
    private static final Map<Object, String> s_objectPartitions = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Set<String> s_activeNodes = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Set<String> s_deltaTypes = Collections.synchronizedSet(new LinkedHashSet<>());
    private static volatile boolean s_debugTrace;

    public static String localNode()
    {
        return System.getProperty("com.lanbeto.platform.node.name", "A");
    }

    /** The engine tells this when a node becomes active (node notifiers hear of it). */
    public static void nodeActive(String nodeName)
    {
        s_activeNodes.add(nodeName);
        QueryScope.setClusterNodes(s_activeNodes.toArray(new String[0]));
        for (DENodeNotifier n : DENodeNotifier.s_notifiers)
        {
            n.active(nodeName);
        }
    }

    /** The engine tells this when a node becomes unavailable. */
    public static void nodeUnavailable(String nodeName)
    {
        s_activeNodes.remove(nodeName);
        QueryScope.setClusterNodes(s_activeNodes.toArray(new String[0]));
        for (DENodeNotifier n : DENodeNotifier.s_notifiers)
        {
            n.unavailable(nodeName);
        }
    }

    private static boolean isActive(String node)
    {
        return node.equals(localNode()) || s_activeNodes.contains(node);
    }

    public DEPartition[] getPartitions()
    {
        synchronized (s_partitions)
        {
            List<DEPartition> result = new ArrayList<>();
            for (DEPartition p : s_partitions.values())
            {
                result.add(p.copy());
            }
            return result.toArray(new DEPartition[0]);
        }
    }

    public DEPartition getPartition(String name) throws DEPartitionNotFound
    {
        synchronized (s_partitions)
        {
            DEPartition p = s_partitions.get(name);
            if (p == null)
            {
                throw new DEPartitionNotFound("Partition '" + name + "' not found");
            }
            return p.copy();
        }
    }

    /** The partition of an object: where it was placed, else where its type's mapper puts it ("" for none). */
    public String getObjectPartition(Object obj)
    {
        String placed = s_objectPartitions.get(obj);
        if (placed != null)
        {
            return placed;
        }
        return place(obj);
    }

    public void repartitionObject(Object obj)
    {
        s_objectPartitions.remove(obj);
        place(obj);
    }

    private String place(Object obj)
    {
        DEPartitionMapper mapper = mapperOf(obj.getClass());
        if (mapper == null)
        {
            return "";
        }
        String name = mapper.getPartition(obj);
        if (name == null || !s_partitions.containsKey(name))
        {
            return "";
        }
        s_objectPartitions.put(obj, name);
        return name;
    }

    private static DEPartitionMapper mapperOf(Class<?> klass)
    {
        synchronized (s_partitions)
        {
            for (Class<?> c = klass; c != null; c = c.getSuperclass())
            {
                DEPartitionMapper m = s_mappers.get(c.getName());
                if (m != null)
                {
                    return m;
                }
            }
            return null;
        }
    }

    public void definePartition(String name, DEProperties props, String[] nodes, DEReplicationType[] replicationTypes)
        throws DENotActiveNode
    {
        if (props.restoreFromNode != null && !props.restoreFromNode.isEmpty() && !isActive(props.restoreFromNode))
        {
            throw new DENotActiveNode("Restore from node '" + props.restoreFromNode + "' is not active");
        }
        DEPartition p = new DEPartition();
        p.name = name;
        p.nodes = nodes.clone();
        p.replicationTypeList = replicationTypes.clone();
        p.setProperties(props);
        p.status = Arrays.asList(nodes).contains(localNode())
            ? PartitionStatus.LocalDefined : PartitionStatus.RemoteDefined;
        DEPartition old;
        synchronized (s_partitions)
        {
            old = s_partitions.put(name, p);
        }
        trace("defined partition " + name + " on " + Arrays.toString(nodes));
        changed(old == null ? p : old, p);
    }

    public void updatePartition(String name, DEProperties props) throws DENodeMismatch, DENotActiveNode
    {
        DEPartition old;
        DEPartition p;
        synchronized (s_partitions)
        {
            p = s_partitions.get(name);
            if (p == null)
            {
                throw new DENodeMismatch("Partition '" + name + "' is not defined on node " + localNode());
            }
            if (!isActive(p.nodes[0]))
            {
                throw new DENotActiveNode("Active node '" + p.nodes[0] + "' of partition '" + name + "' is not active");
            }
            old = p.copy();
            p.setProperties(props);
            p.lastUpdated = System.currentTimeMillis();
        }
        changed(old, p);
    }

    public void migratePartition(String name, DEProperties props, String[] nodes, DEReplicationType[] replicationTypes)
        throws DENotActiveNode
    {
        if (!isActive(nodes[0]))
        {
            throw new DENotActiveNode("Node '" + nodes[0] + "' is not active");
        }
        DEPartition old;
        DEPartition p;
        synchronized (s_partitions)
        {
            p = s_partitions.get(name);
            if (p == null)
            {
                throw new DENotActiveNode("Partition '" + name + "' is not defined");
            }
            old = p.copy();
            p.nodes = nodes.clone();
            p.replicationTypeList = replicationTypes.clone();
            p.setProperties(props);
            p.state = PartitionState.PartitionActive;
            p.status = nodes[0].equals(localNode()) ? PartitionStatus.LocalEnabled : PartitionStatus.RemoteEnabled;
            p.lastUpdated = System.currentTimeMillis();
        }
        trace("migrated partition " + name + " to " + Arrays.toString(nodes));
        changed(old, p);
    }

    /** Sets (or with null clears) the mapper of a type; returns the previous one. */
    public DEPartitionMapper setMapperAudit(String typeName, DEPartitionMapper mapper, DEMapperAudit audit)
    {
        Class<?> klass;
        try
        {
            klass = TypeDescriptor.getDescriptor(typeName).getTypeClass();
        }
        catch (RuntimeException ex)
        {
            throw new ResourceUnavailableException(ex.getMessage());
        }
        if (mapper != null && audit == DEMapperAudit.MapperVerify)
        {
            for (Object o : ManagedObject.extent(klass))
            {
                String name = mapper.getPartition(o);
                if (name == null || !s_partitions.containsKey(name))
                {
                    throw new ResourceUnavailableException("Mapper of " + typeName + " puts "
                        + ManagedObject.objectToReference(o) + " into undefined partition '" + name + "'");
                }
            }
        }
        DEPartitionMapper previous;
        synchronized (s_partitions)
        {
            previous = mapper == null ? s_mappers.remove(typeName) : s_mappers.put(typeName, mapper);
        }
        ManagedObject.setPartitioned(klass, mapper != null);
        synchronized (s_objectPartitions)
        {
            s_objectPartitions.keySet().removeIf(klass::isInstance);
        }
        return previous;
    }

    public void enablePartitions(DEEnableAction action) throws DENodeMismatch
    {
        for (DEPartition p : getPartitions())
        {
            if (p.status == PartitionStatus.RemoteDefined || p.status == PartitionStatus.RemoteEnabled)
            {
                if (action == DEEnableAction.JoinCluster && !isActive(p.nodes[0]))
                {
                    throw new DENodeMismatch("Active node '" + p.nodes[0] + "' of partition '" + p.name
                        + "' is not active");
                }
                setState(p.name, PartitionState.PartitionActive, PartitionStatus.RemoteEnabled);
            }
            else
            {
                setState(p.name, PartitionState.PartitionActive, PartitionStatus.LocalEnabled);
            }
        }
    }

    public void disablePartitions(DEDisableAction action)
    {
        for (DEPartition p : getPartitions())
        {
            if (p.status == PartitionStatus.LocalEnabled || p.status == PartitionStatus.LocalDefined)
            {
                setState(p.name, PartitionState.PartitionUnavailable, PartitionStatus.LocalDisabled);
            }
        }
    }

    private void setState(String name, PartitionState state, PartitionStatus status)
    {
        DEPartition old;
        DEPartition p;
        synchronized (s_partitions)
        {
            p = s_partitions.get(name);
            old = p.copy();
            p.state = state;
            p.status = status;
            p.lastUpdated = System.currentTimeMillis();
        }
        changed(old, p);
    }

    public void waitForNode(String remoteNode)
    {
        if (!isActive(remoteNode))
        {
            throw new ResourceUnavailableException("Node '" + remoteNode + "' is not active");
        }
    }

    public void getRemotePartitions(String remoteNode)
    {
        waitForNode(remoteNode);
        trace("partitions of node " + remoteNode + " are known");
    }

    public long hashLocation(String nodeName)
    {
        long h = 1125899906842597L;
        for (int i = 0; i < nodeName.length(); i++)
        {
            h = 31 * h + nodeName.charAt(i);
        }
        return h;
    }

    public String hashLocationAsString(String nodeName)
    {
        return Long.toUnsignedString(hashLocation(nodeName), 16);
    }

    public void setNotifier(String partitionName, DEPartitionNotifier notifier)
    {
        synchronized (s_partitions)
        {
            s_notifiers.computeIfAbsent(partitionName, k -> new ArrayList<>()).add(notifier);
        }
    }

    public void registerDeltaNotifier(String typeName)
    {
        try
        {
            TypeDescriptor.getDescriptor(typeName);
        }
        catch (RuntimeException ex)
        {
            throw new ResourceUnavailableException(ex.getMessage());
        }
        s_deltaTypes.add(typeName);
    }

    public void debugTrace(boolean enabled)
    {
        s_debugTrace = enabled;
    }

    public void findObjectByKey(DEKeyObjectRequest request)
    {
        for (String node : request.remoteNodes)
        {
            waitForNode(node);
            trace(request.queryType + " on node " + node);
        }
    }

    public void loadObjects(DELoadObjectRequest request)
    {
        for (String node : request.remoteNodes)
        {
            waitForNode(node);
            trace(request.queryType + " on node " + node);
        }
    }

    private static void changed(DEPartition old, DEPartition p)
    {
        List<DEPartitionNotifier> notifiers;
        synchronized (s_partitions)
        {
            notifiers = new ArrayList<>(s_notifiers.getOrDefault(p.name, Collections.emptyList()));
        }
        for (DEPartitionNotifier n : notifiers)
        {
            n.stateChange(old.copy(), p.copy());
        }
    }

    private static void trace(String message)
    {
        if (s_debugTrace)
        {
            Logger.getLogger("com.lanbeto.platform.highavailability").info(message);
        }
    }
}
