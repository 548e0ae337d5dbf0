// Stand-in for the engine's key data of a query filter.
package com.lanbeto.platform;

public class KeyInfo
{
    private final int m_keyDepth;
    private final int m_rop;
    private final byte[] m_keyData;

    public KeyInfo(int keyDepth, int rop, byte[] keyData)
    {
        m_keyDepth = keyDepth;
        m_rop = rop;
        m_keyData = keyData;
    }

    public int getKeyDepth()
    {
        return m_keyDepth;
    }

    public int getROP()
    {
        return m_rop;
    }

    public byte[] getKeyData()
    {
        return m_keyData;
    }
}
