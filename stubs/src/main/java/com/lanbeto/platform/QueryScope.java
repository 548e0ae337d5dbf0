// Stand-in for the engine's query scopes; the in-memory store has one node, so all scopes see the same objects.
package com.lanbeto.platform;

public enum QueryScope
{
    QUERY_LOCAL, QUERY_CLUSTER, QUERY_LOCAL_AND_REMOTE
}
