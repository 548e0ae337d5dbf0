// Stand-in for the engine's key data of a remote query.
package com.lanbeto.platform.disteng;

public class DEKeyInfo
{
    public int keyDepth;
    public int rop;
    public byte[] keyData;
}
