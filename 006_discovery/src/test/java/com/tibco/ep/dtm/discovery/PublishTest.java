/*
 * Publishes a service through Publish, changes and removes one of its properties, removes the
 * service, and expects a later property change to fail. A second test clears the node name and
 * expects add to fail with a message naming the node.
 */
package com.tibco.ep.dtm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.Optional;

import org.junit.Test;

public class PublishTest
{
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Publish.
     */
    private final Publish publish = new Publish();

    @Test
    public void publishedServiceTakesPropertiesUntilRemoved() throws Exception
    {
        System.setProperty("com.lanbeto.platform.node.name", "discovery-node");
        publish.add("orders", "http", Optional.of("localhost:8080"), Optional.of(Map.of("version", "1")));
        publish.setProperty("orders", "version", "2");
        publish.removeProperty("orders", "version");
        publish.remove("orders");
        try
        {
            publish.setProperty("orders", "version", "3");
            fail("service was removed");
        }
        catch (DiscoveryException ex)
        {
            assertEquals("Cannot set property version: no service named orders is published", ex.getMessage());
        }
    }

    @Test
    public void withoutRunningServiceTheNodeIsNamed() throws Exception
    {
        // clearProperty returns the old value, which the finally block restores so other tests
        // still see a node name.
        String node = System.clearProperty("com.lanbeto.platform.node.name");
        try
        {
            publish.add("orders", "http", Optional.empty(), Optional.empty());
            fail("discovery is not running");
        }
        catch (DiscoveryException ex)
        {
            // With the property cleared, the message names the node as null.
            assertEquals("The discovery service is not running on node null", ex.getMessage());
        }
        finally
        {
            if (node != null)
            {
                System.setProperty("com.lanbeto.platform.node.name", node);
            }
        }
    }
}
