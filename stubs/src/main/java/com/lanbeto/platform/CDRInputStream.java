// Stand-in for the engine's stream over an object's data as sent between nodes ("field=value" lines here).
package com.lanbeto.platform;

import java.nio.charset.StandardCharsets;

public class CDRInputStream
{
    private final String m_typeName;
    private final byte[] m_data;

    public CDRInputStream(String typeName, byte[] data)
    {
        m_typeName = typeName;
        m_data = data;
    }

    public String getTypeName()
    {
        return m_typeName;
    }

    public byte[] getData()
    {
        return m_data;
    }

    @Override
    public String toString()
    {
        return m_typeName + " " + new String(m_data, StandardCharsets.UTF_8).replace('\n', ' ').trim();
    }
}
