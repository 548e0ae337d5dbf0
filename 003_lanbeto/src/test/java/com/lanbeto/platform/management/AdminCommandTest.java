/*
 * Starts one node for the class from a stub data file and sends it text requests of the form
 * "command target name=value", checking the tab-separated rows it returns and the messages of the
 * errors it raises. A node authenticator held in a static field is created at start-up. One test
 * deletes it to see requests refused and recreates it in a finally block, so the other tests keep
 * working in any order.
 */
package com.lanbeto.platform.management;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.engine.CacheTarget;
import com.lanbeto.platform.engine.EngineTestRunner;
import com.lanbeto.platform.engine.Node;
import com.lanbeto.platform.engine.NodeAuthenticator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Administration requests through the management MBean (plugin command,
 * poll, target dispatch, parameter processing and result formatting).
 */
@RunWith(EngineTestRunner.class)
public class AdminCommandTest
{
    @BeforeClass
    public static void startNode() throws Exception
    {
        // The data property must be set before Node.start so the node loads the stub objects that
        // the cache counts below rely on.
        System.setProperty("com.lanbeto.platform.engine.data", "stubs/engine/objects.txt");
        Node.start();
        addAuthenticator();
    }

    /**
     * Shared by all tests: created by addAuthenticator and deleted by the refusal test, which
     * recreates it in its finally block.
     */
    private static NodeAuthenticator s_authenticator;

    private static void addAuthenticator()
    {
        new Transaction("add authenticator")
        {
            protected void run()
            {
                s_authenticator = new NodeAuthenticator();
            }
        }.execute();
    }

    @AfterClass
    public static void forgetData()
    {
        // Cleared so that later test classes in the same JVM do not pick up the stub data.
        System.clearProperty("com.lanbeto.platform.engine.data");
    }

    @Test
    public void flushRequestsEmptyTheCacheAndDisplayShowsIt() throws Exception
    {
        // Row 0 is the header; row 1 gives the cache name, class and object count, 3 at the start,
        // then 2 after flushing count=1 and 0 after the flusher runs.
        assertTrue(Node.request("display cache")[1].startsWith("Util\tcom.lanbeto.disttest.Util\t3\t"));
        assertArrayEquals(new String[] {"Cache\tFlushed", "Util\t1"}, Node.request("flush cache name=Util count=1"));
        assertTrue(Node.request("display cache")[1].startsWith("Util\tcom.lanbeto.disttest.Util\t2\t"));
        // the flusher's flush ends after the request returns: its rows come through polls
        String[] rows = Node.request("flush flusher type=com.lanbeto.disttest.Util");
        assertEquals(3, rows.length);
        assertTrue(rows[2], rows[2].endsWith("\ttrue"));
        assertTrue(Node.request("display cache")[1].startsWith("Util\tcom.lanbeto.disttest.Util\t0\t"));
    }

    @Test
    public void requestErrorsCarryTheTargetsMessage() throws Exception
    {
        assertFails("bogus cache", "command 'bogus' not found in target 'cache'");
        assertFails("display nosuchtarget", "unknown target 'nosuchtarget'");
        assertFails("flush cache count=1", "required parameter --name missing");
        assertFails("flush cache name=Util count=abc", "Invalid numeric format 'abc' for parameter 'count'");
        assertFails("flush cache name=Util colour=red", "invalid parameter(s): {colour=red}");
        assertFails("display cache junk", "parameter 'junk' is not name=value");
    }

    @Test
    public void requestsAreRefusedWithoutTheNodesAuthenticator() throws Exception
    {
        new Transaction("remove authenticator")
        {
            protected void run()
            {
                ManagedObject.delete(s_authenticator);
            }
        }.execute();
        try
        {
            // With no authenticator, the node rejects the request and names the current user.
            assertFails("display cache", "ERROR: authentication of [" + System.getProperty("user.name") + "] failed.");
        }
        finally
        {
            addAuthenticator();
        }
    }

    @Test
    public void commandVisibleAnswersForTheCommandItIsAsked()
    {
        CacheTarget target = new CacheTarget();
        assertTrue(target.commandVisible("display"));
        assertFalse(target.commandVisible("nosuchcommand"));
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so a request that succeeds is not
     * swallowed by the catch below.
     */
    private static void assertFails(String request, String message) throws Exception
    {
        try
        {
            Node.request(request);
            fail(request);
        }
        catch (Exception ex)
        {
            Throwable t = ex;
            // The target's message sits on the innermost cause, so the chain is followed to its
            // end and only that message's prefix is compared.
            while (t.getCause() != null)
            {
                t = t.getCause();
            }
            assertTrue(t.getMessage(), t.getMessage().startsWith(message));
        }
    }
}
