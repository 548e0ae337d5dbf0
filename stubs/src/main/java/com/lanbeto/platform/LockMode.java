// Stand-in for the engine's lock modes (order is the engine's ordinal order).
package com.lanbeto.platform;

public enum LockMode
{
    NOLOCK, READLOCK, WRITELOCK
}
