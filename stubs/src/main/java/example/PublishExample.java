// Example of a node application's part for 006's Publish: publishes a service on the discovery stand-in, prints the
// discovery table, then sets a property of a service that is not published and prints Publish's error.
package example;

import java.util.Map;
import java.util.Optional;

import com.lanbeto.platform.discovery.DiscoveryService;
import com.tibco.ep.dtm.discovery.DiscoveryException;
import com.tibco.ep.dtm.discovery.Publish;

/**
 * Run as a node: the discovery stand-in runs while com.lanbeto.platform.node.name is set.
 */
public class PublishExample {
    public static void main(String[] args) throws Exception {
        Publish publish = new Publish();
        publish.add("orders", "http", Optional.of("localhost:8080"), Optional.of(Map.of("version", "1")));
        publish.add("billing", "tcp", Optional.empty(), Optional.empty());
        publish.setProperty("orders", "region", "eu");
        System.out.println("discovery table:");
        DiscoveryService.getServices().forEach((name, service) -> System.out.println("  " + name + ": " + service));
        try {
            publish.setProperty("invoices", "version", "1");
        } catch (DiscoveryException e) {
            System.out.println("setProperty on invoices: " + e.getMessage());
        }
    }
}
