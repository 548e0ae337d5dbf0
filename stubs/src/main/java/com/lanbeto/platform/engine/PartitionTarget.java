// Stand-in for the engine's "partition" administration target: defines, enables, disables, migrates and
// shows partitions, maps managed types onto them and shows where objects are, through the partition manager.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.TypeDescriptor;
import com.lanbeto.platform.highavailability.NodeMismatch;
import com.lanbeto.platform.highavailability.Partition;
import com.lanbeto.platform.highavailability.PartitionManager;
import com.lanbeto.platform.highavailability.PartitionMapper;
import com.lanbeto.platform.highavailability.PartitionNotFound;
import com.lanbeto.platform.highavailability.ReplicaNode;
import com.lanbeto.platform.management.Command;
import com.lanbeto.platform.management.DefaultValue;
import com.lanbeto.platform.management.ManagementTarget;
import com.lanbeto.platform.management.Parameter;
import com.lanbeto.platform.management.Target;

@ManagementTarget(name = "partition", description = "the node's partitions")
public class PartitionTarget extends Target
{
    @Command(description = "one row per partition")
    public void display()
    {
        setColumnNames(new String[] {"Name", "State", "Status", "Active Node", "Replicas", "Last State Change"});
        for (Partition p : PartitionManager.getPartitions())
        {
            StringBuilder replicas = new StringBuilder();
            for (ReplicaNode r : p.getReplicaNodes())
            {
                replicas.append(replicas.length() == 0 ? "" : " ").append(r);
            }
            addRow(new String[] {p.getName(), p.getCurrentState().toString(), p.getCurrentStatus().toString(),
                p.getActiveNode(), replicas.toString(), p.getLastStateChangeTime().toString()});
        }
        commandComplete();
    }

    @Command(description = "define a partition on an active node and replica nodes (comma separated)")
    public void define(
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "active", required = true) String active,
        @Parameter(name = "replicas") String replicas,
        @Parameter(name = "replication", defaultValue = @DefaultValue("SYNCHRONOUS")) ReplicaNode.ReplicationType replication)
    {
        PartitionManager.definePartition(name, new Partition.Properties(), active, replicas(replicas, replication));
        commandComplete();
    }

    @Command(description = "enable the partitions")
    public void enable(
        @Parameter(name = "action", defaultValue = @DefaultValue("JOIN_CLUSTER")) PartitionManager.EnableAction action)
        throws NodeMismatch
    {
        PartitionManager.enablePartitions(action);
        commandComplete();
    }

    @Command(description = "disable the partitions")
    public void disable(
        @Parameter(name = "action", defaultValue = @DefaultValue("LEAVE_CLUSTER")) PartitionManager.DisableAction action)
    {
        PartitionManager.disablePartitions(action);
        commandComplete();
    }

    @Command(description = "move a partition to another active node and replicas")
    public void migrate(
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "active", required = true) String active,
        @Parameter(name = "replicas") String replicas,
        @Parameter(name = "replication", defaultValue = @DefaultValue("SYNCHRONOUS")) ReplicaNode.ReplicationType replication)
        throws PartitionNotFound
    {
        PartitionManager.getPartition(name).migrate(null, active, replicas(replicas, replication));
        commandComplete();
    }

    @Command(description = "map a managed type onto partitions (comma separated) by the hash of a field")
    public void map(
        @Parameter(name = "type", required = true) String type,
        @Parameter(name = "partitions", required = true) String partitions,
        @Parameter(name = "field", required = true) String field,
        @Parameter(name = "audit", defaultValue = @DefaultValue("IGNORE_PARTITIONING")) PartitionMapper.Properties.Audit audit)
    {
        PartitionManager.setMapper(type, new HashPartitionMapper(field, partitions.split(",")),
            new PartitionMapper.Properties(audit));
        commandComplete();
    }

    @Command(description = "the partition of each object of a managed type")
    public void objects(@Parameter(name = "type", required = true) String type) throws PartitionNotFound
    {
        setColumnNames(new String[] {"Object", "Partition", "Active Node"});
        for (Object o : ManagedObject.extent(TypeDescriptor.getDescriptor(type).getTypeClass()))
        {
            Partition p = PartitionManager.getObjectPartition(o);
            addRow(new String[] {ManagedObject.objectToReference(o), p.getName(), p.getActiveNode()});
        }
        commandComplete();
    }

    private static ReplicaNode[] replicas(String replicas, ReplicaNode.ReplicationType replication)
    {
        if (replicas == null || replicas.isEmpty())
        {
            return null;
        }
        String[] names = replicas.split(",");
        ReplicaNode[] result = new ReplicaNode[names.length];
        for (int i = 0; i < names.length; i++)
        {
            result[i] = new ReplicaNode(names[i], replication);
        }
        return result;
    }
}
