/*
 * Turns each query call into a request object and hands it to a freshly created
 * DEPartitionManager. Every query method copies the scope's node names into remoteNodes, tags the
 * request with a DEKeyQueryType, and fills one or two DEKeyInfo records with key depth, rop and
 * key bytes. Single-key lookups go through findObjectByKey, while key loads, ranges and extents go
 * through loadObjects. The class keeps no fields, so calls share no state and need no set order.
 * validateNodesActive builds no request and instead walks the scope's node names.
 */
package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.KeyInfo;
import com.lanbeto.platform.QueryScope;
import com.lanbeto.platform.disteng.DEKeyInfo;
import com.lanbeto.platform.disteng.DEKeyObjectRequest;
import com.lanbeto.platform.disteng.DEKeyQueryType;
import com.lanbeto.platform.disteng.DELoadObjectRequest;
import com.lanbeto.platform.disteng.DEPartitionManager;

/**
 * Package-private implementation of the public DistributedQuery interface; each method returns
 * void and works only on objects it creates itself.
 */
final class DistributedQuery implements com.lanbeto.platform.DistributedQuery {    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void findObject(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int keyDomainId,
        int keyTypeId,
        byte[] keyData,
        int objLock
        )
    {
        // The manager, request and key record are created per call, so nothing is shared between
        // calls or threads.
        DEPartitionManager pm = new DEPartitionManager();
        DEKeyObjectRequest keyRequest = new DEKeyObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();
        
        // queryScope must be non-null, or a NullPointerException is thrown here before any request
        // is built; the node array is stored by reference, not copied.
        keyRequest.remoteNodes = queryScope.getNodes();
        keyRequest.queryType = DEKeyQueryType.FindObject;
        keyRequest.objDomainId = objDomainId;
        keyRequest.objTypeId = objTypeId;
        keyRequest.keyDomainId = keyDomainId;
        keyRequest.keyTypeId = keyTypeId;
        keyRequest.objLock = objLock;
        // An exact-key lookup fixes depth and rop at zero, unlike findMinimum and findMaximum,
        // which take both from the caller.
        keyInfo.keyDepth = 0;
        keyInfo.rop = 0;
        // The caller's key array is referenced, not copied, so it should not be changed while the
        // request is in use.
        keyInfo.keyData = keyData;
        keyRequest.keyInfo = keyInfo;
        
        // findObject, findMinimum and findMaximum all use this entry point and differ only in
        // queryType and in where depth and rop come from.
        pm.findObjectByKey(keyRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void findMinimum(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int keyDomainId,
        int keyTypeId,
        int keyDepth,
        int rop,
        byte[] keyData,
        int objLock
        )
    {
        DEPartitionManager pm = new DEPartitionManager();
        DEKeyObjectRequest keyRequest = new DEKeyObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        keyRequest.remoteNodes = queryScope.getNodes();
        keyRequest.queryType = DEKeyQueryType.FindMin;
        keyRequest.objDomainId = objDomainId;
        keyRequest.objTypeId = objTypeId;
        keyRequest.keyDomainId = keyDomainId;
        keyRequest.keyTypeId = keyTypeId;
        keyRequest.objLock = objLock;
        // Depth and rop are passed through unchecked here.
        keyInfo.keyDepth = keyDepth;
        keyInfo.rop = rop;
        keyInfo.keyData = keyData;
        keyRequest.keyInfo = keyInfo;
        
        pm.findObjectByKey(keyRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void findMaximum(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int keyDomainId,
        int keyTypeId,
        int keyDepth,
        int rop,
        byte[] keyData,
        int objLock
        )
    {
        DEPartitionManager pm = new DEPartitionManager();
        DEKeyObjectRequest keyRequest = new DEKeyObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        keyRequest.remoteNodes = queryScope.getNodes();
        // Same request shape as findMinimum; only the query type differs.
        keyRequest.queryType = DEKeyQueryType.FindMax;
        keyRequest.objDomainId = objDomainId;
        keyRequest.objTypeId = objTypeId;
        keyRequest.keyDomainId = keyDomainId;
        keyRequest.keyTypeId = keyTypeId;
        keyRequest.objLock = objLock;
        keyInfo.keyDepth = keyDepth;
        keyInfo.rop = rop;
        keyInfo.keyData = keyData;
        keyRequest.keyInfo = keyInfo;
        
        pm.findObjectByKey(keyRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void loadObjects(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int keyDomainId,
        int keyTypeId,
        byte[] keyData,
        int objLock
        )
    {
        DEPartitionManager pm = new DEPartitionManager();
        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        loadRequest.remoteNodes = queryScope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadObjectByKey;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = keyDomainId;
        loadRequest.keyTypeId = keyTypeId;
        // Direction is fixed to 0 for a key load, while the range loads take it from the caller;
        // only keyInfo1 is set, so keyInfo2, filters and rangeQueryType keep whatever
        // DELoadObjectRequest starts them with.
        loadRequest.direction = 0;
        loadRequest.objLock = objLock;
        keyInfo.keyDepth = 0;
        keyInfo.rop = 0;
        keyInfo.keyData = keyData;
        loadRequest.keyInfo1 = keyInfo;

        pm.loadObjects(loadRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void loadRange1(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int keyDomainId,
        int keyTypeId,
        int direction,
        int objLock,
        int keyDepth,
        int rop,
        byte[] keyData,
        KeyInfo[] filters
        )
    {
        DEPartitionManager pm = new DEPartitionManager();
        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();
        
        loadRequest.remoteNodes = queryScope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadRange1;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = keyDomainId;
        loadRequest.keyTypeId = keyTypeId;
        loadRequest.direction = direction;
        loadRequest.objLock = objLock;
        keyInfo.keyDepth = keyDepth;
        keyInfo.rop = rop;
        keyInfo.keyData = keyData;
        loadRequest.keyInfo1 = keyInfo;
        
        // A null filters array leaves loadRequest.filters unassigned, and an empty array yields a
        // zero-length DEKeyInfo array; every element must be non-null or getKeyDepth throws
        // NullPointerException.
        if (filters != null) {
            loadRequest.filters = new DEKeyInfo[filters.length];
            
            // Converts each public KeyInfo into a DEKeyInfo at the same index; for example, two
            // filters give a two-element array where element 1 holds the depth, rop and key bytes
            // of filters[1].
            for (int i = 0; i < filters.length; i++) {
                DEKeyInfo filterInfo = new DEKeyInfo();
                filterInfo.keyDepth = filters[i].getKeyDepth();
                filterInfo.rop = filters[i].getROP();
                filterInfo.keyData = filters[i].getKeyData();
                loadRequest.filters[i] = filterInfo;
            }
        }
        
        pm.loadObjects(loadRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void loadRange2(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int keyDomainId,
        int keyTypeId,
        int direction,
        int objLock,
        int keyDepth1,
        int rop1,
        byte[] keyData1,
        int keyDepth2,
        int rop2,
        byte[] keyData2,
        KeyInfo[] filters,
        int rangeQueryType
        )
    {
        DEPartitionManager pm = new DEPartitionManager();
        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        DEKeyInfo keyInfo1 = new DEKeyInfo();
        DEKeyInfo keyInfo2 = new DEKeyInfo();
        
        loadRequest.remoteNodes = queryScope.getNodes();
        // LoadRange2 carries two bound records, keyInfo1 from the first depth, rop and key triple
        // and keyInfo2 from the second, plus rangeQueryType passed through unchanged.
        loadRequest.queryType = DEKeyQueryType.LoadRange2;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = keyDomainId;
        loadRequest.keyTypeId = keyTypeId;
        loadRequest.direction = direction;
        loadRequest.objLock = objLock;
        keyInfo1.keyDepth = keyDepth1;
        keyInfo1.rop = rop1;
        keyInfo1.keyData = keyData1;
        loadRequest.keyInfo1 = keyInfo1;
        keyInfo2.keyDepth = keyDepth2;
        keyInfo2.rop = rop2;
        keyInfo2.keyData = keyData2;
        loadRequest.keyInfo2 = keyInfo2;
        loadRequest.rangeQueryType = rangeQueryType;
        
        // Same filter conversion as loadRange1, with the same handling of null and empty arrays.
        if (filters != null) {
            loadRequest.filters = new DEKeyInfo[filters.length];
            
            for (int i = 0; i < filters.length; i++) {
                DEKeyInfo filterInfo = new DEKeyInfo();
                filterInfo.keyDepth = filters[i].getKeyDepth();
                filterInfo.rop = filters[i].getROP();
                filterInfo.keyData = filters[i].getKeyData();
                loadRequest.filters[i] = filterInfo;
            }
        }
        
        pm.loadObjects(loadRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void loadObjectExtent(
        QueryScope queryScope,
        int objDomainId,
        int objTypeId,
        int objLock
        )
    {
        DEPartitionManager pm = new DEPartitionManager();
        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        
        loadRequest.remoteNodes = queryScope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadObjectExtent;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        // An extent load names only the object domain and type, so the key domain, key type and
        // direction are zeroed and no keyInfo1 is attached.
        loadRequest.keyDomainId = 0;
        loadRequest.keyTypeId = 0;
        loadRequest.direction = 0;
        loadRequest.objLock = objLock;
        
        pm.loadObjects(loadRequest);
    }
    
    /**
     * @see com.lanbeto.platform.DistributedQuery
     */
    @Override
    public void validateNodesActive(
        QueryScope queryScope
        )
    {
        // Nodes are handled in array order, with one waitForNode call per name; an empty scope
        // makes no calls, and a name listed twice is passed to waitForNode twice.
        String[] nodes = queryScope.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            PartitionManager.waitForNode(nodes[i]);
        }
    }    
}
