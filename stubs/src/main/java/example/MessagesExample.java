// Example of a caller's part for the message classes of 010 and 014: prints some of their messages, with arguments
// where a message takes them, from the localization.properties bundles.
package example;

import org.glassfish.jersey.client.oauth1.internal.LocalizationMessages;

public class MessagesExample {
    public static void main(String[] args) {
        System.out.println("010 (org.glassfish.jersey.client.oauth1.internal):");
        System.out.println("  " + LocalizationMessages.ERROR_REQUEST_REQUEST_TOKEN("HTTP 401 Unauthorized"));
        System.out.println("  " + LocalizationMessages.ERROR_REQUEST_ACCESS_TOKEN("connection refused"));
        System.out.println("  " + LocalizationMessages.ERROR_FLOW_NOT_FINISHED());
        System.out.println("014 (org.glassfish.jersey.servlet.portability; its messages take no arguments):");
        System.out.println("  " + org.glassfish.jersey.servlet.portability.LocalizationMessages.JERSEY_CONTAINER_CANT_LOAD());
        System.out.println("  " + org.glassfish.jersey.servlet.portability.LocalizationMessages.JERSEY_NOT_AVAILABLE());
    }
}
