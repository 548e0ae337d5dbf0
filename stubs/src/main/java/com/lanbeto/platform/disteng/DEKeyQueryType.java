// Stand-in for the engine's distribution kind of a remote key query.
package com.lanbeto.platform.disteng;

public enum DEKeyQueryType
{
    FindObject, FindMin, FindMax, LoadObjectByKey, LoadRange1, LoadRange2, LoadObjectExtent
}
