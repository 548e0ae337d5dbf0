// Stand-in for the engine's shared memory kept between runs: a data file whose lines each make one managed
// object ("<class> field=value ..."; '#' starts a comment). Key fields go through the class's key (so a
// line repeating a unique key finds the same object); the other fields are set after.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EngineData
{
    private EngineData()
    {
    }

    public static void load(Path file)
    {
        List<String> lines;
        try
        {
            lines = Files.readAllLines(file);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException("cannot read engine data " + file, ex);
        }
        new Transaction("load engine data " + file)
        {
            protected void run()
            {
                int n = 0;
                for (String line : lines)
                {
                    n++;
                    String text = line.replaceAll("#.*", "").trim();
                    if (!text.isEmpty())
                    {
                        create(file + ":" + n, text.split("\\s+"));
                    }
                }
            }
        }.execute();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void create(String where, String[] words)
    {
        Class klass;
        try
        {
            klass = Class.forName(words[0], true, Thread.currentThread().getContextClassLoader());
        }
        catch (ClassNotFoundException ex)
        {
            throw new IllegalArgumentException(where + ": no class " + words[0]);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++)
        {
            int eq = words[i].indexOf('=');
            if (eq <= 0)
            {
                throw new IllegalArgumentException(where + ": expected field=value: " + words[i]);
            }
            String name = words[i].substring(0, eq);
            values.put(name, convert(where, field(where, klass, name), words[i].substring(eq + 1)));
        }
        Key key = firstKey(klass);
        if (key == null)
        {
            throw new IllegalArgumentException(where + ": " + klass.getName() + " has no key");
        }
        KeyFieldValueList keyValues = new KeyFieldValueList();
        KeyFieldValueList others = new KeyFieldValueList();
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            (Arrays.asList(key.fields()).contains(e.getKey()) ? keyValues : others).add(e.getKey(), e.getValue());
        }
        KeyQuery query = new KeyManager().createKeyQuery(klass, key.name());
        query.defineQuery(keyValues);
        Object obj = query.getOrCreateSingleResult(LockMode.WRITELOCK, others);
        for (Map.Entry<String, Object> e : others.getValues().entrySet())
        {
            try
            {
                field(where, klass, e.getKey()).set(obj, e.getValue());
            }
            catch (IllegalAccessException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
        ManagedObject.register(obj);
    }

    private static Key firstKey(Class<?> klass)
    {
        for (Class<?> c = klass; c != null; c = c.getSuperclass())
        {
            if (c.getAnnotation(Key.class) != null)
            {
                return c.getAnnotation(Key.class);
            }
            if (c.getAnnotation(KeyList.class) != null && c.getAnnotation(KeyList.class).keys().length > 0)
            {
                return c.getAnnotation(KeyList.class).keys()[0];
            }
        }
        return null;
    }

    private static Field field(String where, Class<?> klass, String name)
    {
        for (Class<?> c = klass; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException ex)
            {
                // look further up
            }
        }
        throw new IllegalArgumentException(where + ": " + klass.getName() + " has no field " + name);
    }

    private static Object convert(String where, Field f, String value)
    {
        Class<?> t = f.getType();
        try
        {
            if (t == int.class || t == Integer.class)
            {
                return Integer.valueOf(value);
            }
            if (t == long.class || t == Long.class)
            {
                return Long.valueOf(value);
            }
            if (t == boolean.class || t == Boolean.class)
            {
                return Boolean.valueOf(value);
            }
            if (t == double.class || t == Double.class)
            {
                return Double.valueOf(value);
            }
            if (t == String[].class)
            {
                return value.split(",");
            }
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException(where + ": bad value " + value + " for " + f.getName());
        }
        return value;
    }
}
