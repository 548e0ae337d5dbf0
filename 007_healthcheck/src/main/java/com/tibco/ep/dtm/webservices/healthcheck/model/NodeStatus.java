/*
 * Holds one node's name and state in two final fields set only by the constructor; the status
 * service builds one per request and the resource returns it as the response entity.
 */
package com.tibco.ep.dtm.webservices.healthcheck.model;

import com.tibco.ep.dtm.management.DtmNode;

/**
 * Model for getting node's name and state.
 *
 */
public class NodeStatus {
    private final String nodeName;
    private final DtmNode.State nodeState;

    public NodeStatus(String nodeName, DtmNode.State nodeState) {
        this.nodeName = nodeName;
        this.nodeState = nodeState;
    }

    public String getNodeName() {
        return nodeName;
    }

    public DtmNode.State getNodeState() {
        return nodeState;
    }

}
