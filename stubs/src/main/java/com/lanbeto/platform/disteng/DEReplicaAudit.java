// Stand-in for the engine's distribution audit of a replica node.
package com.lanbeto.platform.disteng;

public enum DEReplicaAudit
{
    ReplicaIgnore, ReplicaDiscard, ReplicaWaitActive
}
