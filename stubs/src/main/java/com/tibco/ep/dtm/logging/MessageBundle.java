// Stand-in for the ep.dtm message bundles: fills the public static String fields of a bundle class with the
// texts of the properties file of the same name next to it (a field without a text keeps its own name).
package com.tibco.ep.dtm.logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle
{
    protected MessageBundle()
    {
    }

    public static void initializeMessages(Class<?> bundleClass)
    {
        ResourceBundle texts;
        try
        {
            texts = ResourceBundle.getBundle(bundleClass.getName(), Locale.ROOT, bundleClass.getClassLoader());
        }
        catch (MissingResourceException ex)
        {
            texts = null;
        }
        for (Field field : bundleClass.getDeclaredFields())
        {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod) || Modifier.isFinal(mod) || field.getType() != String.class)
            {
                continue;
            }
            String name = field.getName();
            try
            {
                field.set(null, (texts != null && texts.containsKey(name)) ? texts.getString(name) : name);
            }
            catch (IllegalAccessException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
    }
}
