// Stand-in for the engine's distribution audit of a partition mapper.
package com.lanbeto.platform.disteng;

public enum DEMapperAudit
{
    MapperVerify, MapperDefer, MapperIgnore
}
