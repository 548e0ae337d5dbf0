/*
 * Configures the server in the constructor, so each new instance gets the same resource
 * registration and property values.
 */
package org.glassfish.jersey.examples.helloworld;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;

/**
 * Registers the hello world resource and turns off monitoring and statistics.
 */
@SuppressWarnings("unused")
public class Application extends ResourceConfig {

    public Application() {
        this.register(HelloWorldResource.class);

        // Each monitoring switch is set to false explicitly.
        this.property(ServerProperties.MONITORING_ENABLED, false);
        this.property(ServerProperties.MONITORING_STATISTICS_ENABLED, false);
        this.property(ServerProperties.MONITORING_STATISTICS_MBEANS_ENABLED, false);


    }
}
