/*
 * Answers two queries about the local node, whose name and product home come from system
 * properties. Each status call builds a fresh DtmNode against the shared context and copies its
 * name and current state. The help UI address is read inside a platform Transaction.
 */
package com.tibco.ep.dtm.webservices.healthcheck.service;

import com.lanbeto.platform.Transaction;
import com.tibco.ep.dtm.management.DtmContext;
import com.tibco.ep.dtm.management.DtmNode;
import com.tibco.ep.dtm.webserver.delegate.WebServerDelegate;
import com.tibco.ep.dtm.webservices.healthcheck.model.NodeStatus;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for getting node's status and help-ui address.
 *
 */
public class NodeStatusService {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeStatusService.class);
    private final Path dtmHome = Paths.get(System.getProperty("com.tibco.ep.dtm.product.home"));
    private final DtmContext context = new DtmContext(dtmHome);
    private static final String NODE_NAME = System.getProperty("com.lanbeto.platform.node.name");

    /**
     * @return node's name and status.
     */
    public NodeStatus getNodeStatus() {
        // A new DtmNode per call, so the state returned is read at request time.
        final DtmNode dtmNode = new DtmNode(NODE_NAME, context);
        return new NodeStatus(dtmNode.getName(), dtmNode.getState());
    }

    /**
     * @return help-ui address of node.
     */
    public String getHelpUIAddress() {
        // The anonymous Transaction can only capture effectively final locals, so the address is
        // passed out through this holder.
        AtomicReference<String> address = new AtomicReference<>();
        new Transaction("Getting Help-UI URL") {
            @Override
            public void run() {
                WebServerDelegate webServerDelegate = WebServerDelegate.getWebServerDelegate();
                assert webServerDelegate != null;
                // The assert is checked only when assertions are enabled; otherwise a null
                // delegate fails here.
                address.set(webServerDelegate.getAddress() + "/helpui");
            }
        }.execute();
        return address.get();
    }
}
