// Stand-in for the engine's list of key field names and values for a key query.
package com.lanbeto.platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyFieldValueList
{
    private final Map<String, Object> m_values = new LinkedHashMap<>();

    public void add(String fieldName, Object value)
    {
        m_values.put(fieldName, value);
    }

    public Map<String, Object> getValues()
    {
        return m_values;
    }

    @Override
    public String toString()
    {
        return m_values.toString();
    }
}
