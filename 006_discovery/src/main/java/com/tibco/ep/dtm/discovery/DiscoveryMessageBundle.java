package com.tibco.ep.dtm.discovery;

import com.tibco.ep.dtm.logging.MessageBundle;

/**
 * Messages of the discovery publisher.
 */
public class DiscoveryMessageBundle extends MessageBundle
{
    /**
     * @nls {0} is the node name
     */
    public static String DISCOVERY_SERVICE_NOT_RUNNING;

    /**
     * @nls {0} is the property name, {1} the service name
     */
    public static String SET_PROPERTY_SERVICE_NOT_FOUND;

    static {
        MessageBundle.initializeMessages(DiscoveryMessageBundle.class);
    }
}
