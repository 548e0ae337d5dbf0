/*
 * Turns two fixed message keys into text from the "localization" resource bundle, each offered
 * both as a deferred Localizable and as an already localized String.
 */
package org.glassfish.jersey.servlet.portability;

import java.util.Locale;
import java.util.ResourceBundle;

import org.glassfish.jersey.internal.l10n.Localizable;
import org.glassfish.jersey.internal.l10n.LocalizableMessageFactory;
import org.glassfish.jersey.internal.l10n.Localizer;

/**
 * Defines string formatting methods for each of the localizable
 * strings in the package.
 */
public final class LocalizationMessages {

    private final static String BUNDLE_NAME = "org.glassfish.jersey.servlet.portability.localization";
    /**
     * The factory resolves keys against the bundle that the nested supplier loads for a requested
     * locale.
     */
    private final static LocalizableMessageFactory MESSAGE_FACTORY = new LocalizableMessageFactory(BUNDLE_NAME, new LocalizationMessages.BundleSupplier());
    private final static Localizer LOCALIZER = new Localizer();

    /**
     * Returns the message unformatted so a caller can localize it later; the String variant below
     * passes it through the shared Localizer.
     */
    public static Localizable localizableJERSEY_CONTAINER_CANT_LOAD() {
            return MESSAGE_FACTORY.getMessage("jersey.container.cant.load");
    }

    public static String JERSEY_CONTAINER_CANT_LOAD() {
        return LOCALIZER.localize(localizableJERSEY_CONTAINER_CANT_LOAD());
    }

    public static Localizable localizableJERSEY_NOT_AVAILABLE() {
            return MESSAGE_FACTORY.getMessage("jersey.not.available");
    }

    public static String JERSEY_NOT_AVAILABLE() {
        return LOCALIZER.localize(localizableJERSEY_NOT_AVAILABLE());
    }

    private static class BundleSupplier
            implements LocalizableMessageFactory.ResourceBundleSupplier
    {


        @Override
        public ResourceBundle getResourceBundle(Locale locale) {
            // ResourceBundle throws MissingResourceException when no bundle of this name exists
            // for the locale or its fallbacks.
            return ResourceBundle.getBundle(BUNDLE_NAME, locale);
        }

    }

}
