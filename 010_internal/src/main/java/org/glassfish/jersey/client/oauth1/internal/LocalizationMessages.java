/*
 * Pairs each message key of one resource bundle with two static methods. The Localizable method
 * builds an unresolved message from the key and any format arguments through the shared factory.
 * The String method passes that result to the shared localizer to get the text.
 */
package org.glassfish.jersey.client.oauth1.internal;

import org.glassfish.jersey.internal.l10n.Localizable;
import org.glassfish.jersey.internal.l10n.LocalizableMessageFactory;
import org.glassfish.jersey.internal.l10n.Localizer;

/**
 * Defines string formatting method for each constant in the resource bundle.
 */
public final class LocalizationMessages {

    /**
     * Every key below is looked up in the bundle with this base name, so a key renamed here must
     * also be renamed in the bundle.
     */
    private final static LocalizableMessageFactory messageFactory = new LocalizableMessageFactory("org.glassfish.jersey.client.oauth1.internal.localization");
    /**
     * Created once when the class loads and shared by every String method.
     */
    private final static Localizer localizer = new Localizer();

    /**
     * Returns the message unresolved, so a caller can localize it later or pass it on as it is.
     */
    public static Localizable localizableERROR_REQUEST_ACCESS_TOKEN_NULL() {
        return messageFactory.getMessage("error.request.accessToken.null");
    }

    /**
     * Delegates to the Localizable method so that the key string appears in only one place.
     */
    public static String ERROR_REQUEST_ACCESS_TOKEN_NULL() {
        return localizer.localize(localizableERROR_REQUEST_ACCESS_TOKEN_NULL());
    }

    public static Localizable localizableERROR_REQUEST_SIGNATURE() {
        return messageFactory.getMessage("error.request.signature");
    }

    public static String ERROR_REQUEST_SIGNATURE() {
        return localizer.localize(localizableERROR_REQUEST_SIGNATURE());
    }

    /**
     * reason is the message's only format argument, so the bundle entry for this key should hold one
     * placeholder to receive it.
     */
    public static Localizable localizableERROR_REQUEST_REQUEST_TOKEN(Object reason) {
        return messageFactory.getMessage("error.request.requestToken", reason);
    }

    public static String ERROR_REQUEST_REQUEST_TOKEN(Object reason) {
        return localizer.localize(localizableERROR_REQUEST_REQUEST_TOKEN(reason));
    }

    public static Localizable localizableERROR_CONFIGURATION_MISSING_CONSUMER() {
        return messageFactory.getMessage("error.configuration.missing.consumer");
    }

    public static String ERROR_CONFIGURATION_MISSING_CONSUMER() {
        return localizer.localize(localizableERROR_CONFIGURATION_MISSING_CONSUMER());
    }

    /**
     * Like the request-token message, reason is the single format argument sent to the bundle
     * entry.
     */
    public static Localizable localizableERROR_REQUEST_ACCESS_TOKEN(Object reason) {
        return messageFactory.getMessage("error.request.accessToken", reason);
    }

    public static String ERROR_REQUEST_ACCESS_TOKEN(Object reason) {
        return localizer.localize(localizableERROR_REQUEST_ACCESS_TOKEN(reason));
    }

    public static Localizable localizableERROR_FLOW_NOT_FINISHED() {
        return messageFactory.getMessage("error.flow.not.finished");
    }

    /**
     * Resolves the text on each call rather than caching it.
     */
    public static String ERROR_FLOW_NOT_FINISHED() {
        return localizer.localize(localizableERROR_FLOW_NOT_FINISHED());
    }

    public static Localizable localizableERROR_CONFIGURATION_MISSING_TOKEN_SECRET() {
        return messageFactory.getMessage("error.configuration.missing.tokenSecret");
    }

    /**
     * Pairs with the method above, as every String method here does.
     */
    public static String ERROR_CONFIGURATION_MISSING_TOKEN_SECRET() {
        return localizer.localize(localizableERROR_CONFIGURATION_MISSING_TOKEN_SECRET());
    }
}
