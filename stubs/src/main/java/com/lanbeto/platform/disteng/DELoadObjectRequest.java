// Stand-in for the engine's request to load objects (by key, range or extent) from remote nodes.
package com.lanbeto.platform.disteng;

public class DELoadObjectRequest
{
    public String[] remoteNodes;
    public DEKeyQueryType queryType;
    public int direction;
    public int objDomainId;
    public int objTypeId;
    public int keyDomainId;
    public int keyTypeId;
    public int objLock;
    public int rangeQueryType;
    public DEKeyInfo keyInfo1;
    public DEKeyInfo keyInfo2;
    public DEKeyInfo[] filters;
}
