/*
 * Runs as an auto-discoverable with priority 2001. It looks for a FileLoggingFeature registration
 * in CommonConfig's private newFeatureRegistrations list, which it reads by reflection. If one is
 * found, it removes the first registration whose class is exactly LoggingFeature, so the plain
 * feature and the file feature are not both configured.
 */
package org.glassfish.jersey.logging;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.Priority;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.internal.spi.AutoDiscoverable;
import org.glassfish.jersey.model.internal.CommonConfig;

@Priority(2001)
public class LoggingFeatureAutoDiscoverableRemover implements AutoDiscoverable {
    @Override
    public void configure(FeatureContext context) {
        try {
            Field newFeatureRegistrationsField = CommonConfig.class.getDeclaredField("newFeatureRegistrations");
            newFeatureRegistrationsField.setAccessible(true);

            // Reading the field requires the context to be a CommonConfig or a subclass of it.
            // Otherwise get throws, and the exception is wrapped below.
            List<?> newFeatureRegistrations = (List<?>) newFeatureRegistrationsField.get(context);

            boolean fileLoggingFeatureContained = false;
            for (Object registration : newFeatureRegistrations) {
                Field featureClassField = registration.getClass().getDeclaredField("featureClass");
                featureClassField.setAccessible(true);

                Class<?> featureClass = (Class<?>) featureClassField.get(registration);

                // This is an identity comparison, so a subclass of FileLoggingFeature does not
                // count as contained.
                if (featureClass != FileLoggingFeature.class) {
                    continue;
                }

                fileLoggingFeatureContained = true;
                break;
            }

            if (!fileLoggingFeatureContained) {
                // no need to remove the LoggingFeature if we aren't logging to file
                return;
            }

            for (Object registration : newFeatureRegistrations) {
                Field featureClassField = registration.getClass().getDeclaredField("featureClass");
                featureClassField.setAccessible(true);

                Class<?> featureClass = (Class<?>) featureClassField.get(registration);

                // Only the exact LoggingFeature class matches, so the FileLoggingFeature
                // registration, which is a subclass, is never removed.
                if (featureClass != LoggingFeature.class) {
                    continue;
                }

                // The break right after remove stops the loop from continuing over the modified
                // list. Only the first matching registration is removed.
                newFeatureRegistrations.remove(registration);
                break;
            }
        } catch (Exception e) {
            // Any failure, such as a missing field, a wrong type or denied access, ends
            // configuration with an unchecked exception.
            throw new RuntimeException("Failed to remove LoggingFeature from auto discover registration.", e);
        }
    }
}
