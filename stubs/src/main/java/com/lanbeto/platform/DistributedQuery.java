// Stand-in for the engine's hook for queries that reach other nodes (set by the partition manager).
package com.lanbeto.platform;

public interface DistributedQuery
{
    void findObject(QueryScope queryScope, int objDomainId, int objTypeId, int keyDomainId, int keyTypeId,
        byte[] keyData, int objLock);

    void findMinimum(QueryScope queryScope, int objDomainId, int objTypeId, int keyDomainId, int keyTypeId,
        int keyDepth, int rop, byte[] keyData, int objLock);

    void findMaximum(QueryScope queryScope, int objDomainId, int objTypeId, int keyDomainId, int keyTypeId,
        int keyDepth, int rop, byte[] keyData, int objLock);

    void loadObjects(QueryScope queryScope, int objDomainId, int objTypeId, int keyDomainId, int keyTypeId,
        byte[] keyData, int objLock);

    void loadRange1(QueryScope queryScope, int objDomainId, int objTypeId, int keyDomainId, int keyTypeId,
        int direction, int objLock, int keyDepth, int rop, byte[] keyData, KeyInfo[] filters);

    void loadRange2(QueryScope queryScope, int objDomainId, int objTypeId, int keyDomainId, int keyTypeId,
        int direction, int objLock, int keyDepth1, int rop1, byte[] keyData1, int keyDepth2, int rop2,
        byte[] keyData2, KeyInfo[] filters, int rangeQueryType);

    void loadObjectExtent(QueryScope queryScope, int objDomainId, int objTypeId, int objLock);

    void validateNodesActive(QueryScope queryScope);
}
