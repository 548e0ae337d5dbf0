/*
 * Drives the partition manager from this node, named A: a partition with A as active node and B as
 * replica is defined, enabled and used to place objects. Unknown names, empty names, duplicate
 * nodes and unmapped objects are then each expected to be refused with a precise message.
 */
package com.lanbeto.platform.highavailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbeto.disttest.Util;
import com.lanbeto.platform.engine.EngineTestRunner;
import com.lanbeto.platform.engine.HashPartitionMapper;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Defining, enabling and migrating partitions, mapping objects onto them, and
 * the checks on names and nodes.
 */
@RunWith(EngineTestRunner.class)
public class PartitionManagerTest
{
    @Test
    public void objectsGoToTheirMappedPartition() throws Exception
    {
        // The node name must match the partition's active node, A, before the partition is defined
        // and enabled.
        System.setProperty("com.lanbeto.platform.node.name", "A");
        PartitionManager.definePartition("X", new Partition.Properties(), "A",
            new ReplicaNode[] {new ReplicaNode("B", ReplicaNode.ReplicationType.ASYNCHRONOUS)});
        PartitionManager.enablePartitions(PartitionManager.EnableAction.JOIN_CLUSTER);
        Partition x = PartitionManager.getPartition("X");
        assertEquals(Partition.State.ACTIVE, x.getCurrentState());
        // A replica node prints as its name and replication type, separated by a colon.
        assertEquals("B:ASYNCHRONOUS", x.getReplicaNodes()[0].toString());
        Util u = new Util("P1");
        // Util objects are mapped by their nodeName field; X is the only partition name given, so
        // u is expected in X.
        PartitionManager.setMapper(Util.class, new HashPartitionMapper("nodeName", new String[] {"X"}));
        assertEquals("X", PartitionManager.getObjectPartition(u).getName());
        try
        {
            // C is neither this node nor a replica, and the test expects migrating to it to fail
            // as an inactive node.
            x.migrate(null, "C", null);
            fail();
        }
        catch (NotActiveNode ex)
        {
            assertEquals("Node 'C' is not active", ex.getMessage());
        }
    }

    @Test
    public void badNamesAndNodeListsAreRefused() throws Exception
    {
        try
        {
            PartitionManager.getPartition("nothing");
            fail();
        }
        catch (PartitionNotFound ex)
        {
            assertEquals("Partition 'nothing' not found", ex.getMessage());
        }
        try
        {
            PartitionManager.definePartition("", new String[] {"A"});
            fail();
        }
        catch (IllegalArgumentException ex)
        {
            assertEquals("partitionName cannot be empty", ex.getMessage());
        }
        try
        {
            // The index in the message is that of the second A, the repeated entry.
            PartitionManager.definePartition("Y", new String[] {"A", "A"});
            fail();
        }
        catch (IllegalArgumentException ex)
        {
            assertEquals("Node entry A at index 1 is a duplicate. All nodes must be unique", ex.getMessage());
        }
        try
        {
            PartitionManager.getObjectPartition(new com.lanbeto.disttest.TypeCheck());
            fail();
        }
        catch (PartitionNotFound ex)
        {
            // Only the first 30 characters, exactly the length of the expected text, are compared;
            // anything the message adds after them is ignored.
            assertEquals("No Partition exists for object", ex.getMessage().substring(0, 30));
        }
    }
}
