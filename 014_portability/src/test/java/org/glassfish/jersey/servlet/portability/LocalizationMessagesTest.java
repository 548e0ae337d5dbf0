/*
 * Checks every public static String method of LocalizationMessages by calling it with every
 * argument set to ARG. The text must not start with the [failed to localize] marker, and a method
 * with parameters must put ARG into its text. Invoking throws if a parameter cannot take a String.
 */
package org.glassfish.jersey.servlet.portability;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocalizationMessagesTest {

    @Test
    public void everyMessageHasItsText() throws Exception {
        for (Method method : LocalizationMessages.class.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class) {
                Object[] args = new Object[method.getParameterCount()];
                Arrays.fill(args, "ARG");
                String text = (String) method.invoke(null, args);
                assertFalse(text, text.startsWith("[failed to localize]"));
                assertTrue(text, args.length == 0 || text.contains("ARG"));
            }
        }
    }
}
