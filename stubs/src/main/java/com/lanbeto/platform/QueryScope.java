// Stand-in for the engine's query scopes; a local query reaches no other node, the others reach the remote nodes known active.
package com.lanbeto.platform;

public enum QueryScope
{
    QUERY_LOCAL, QUERY_CLUSTER, QUERY_LOCAL_AND_REMOTE;

    private static volatile String[] s_clusterNodes = new String[0];

    /** The remote nodes a query of this scope reaches (none for a local query). */
    public String[] getNodes()
    {
        return this == QUERY_LOCAL ? new String[0] : s_clusterNodes.clone();
    }

    /** Set by the engine when the active remote nodes change. */
    public static void setClusterNodes(String[] nodes)
    {
        s_clusterNodes = nodes.clone();
    }
}
