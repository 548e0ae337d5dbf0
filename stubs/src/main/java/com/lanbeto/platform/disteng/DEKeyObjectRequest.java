// Stand-in for the engine's request to find one object by key on remote nodes.
package com.lanbeto.platform.disteng;

public class DEKeyObjectRequest
{
    public String[] remoteNodes;
    public DEKeyQueryType queryType;
    public int objDomainId;
    public int objTypeId;
    public int keyDomainId;
    public int keyTypeId;
    public int objLock;
    public DEKeyInfo keyInfo;
}
