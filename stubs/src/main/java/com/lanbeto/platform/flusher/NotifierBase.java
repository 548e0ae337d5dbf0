// Stand-in for the engine's base of flush notifiers: the flusher asks it whether an object may be flushed.
package com.lanbeto.platform.flusher;

public abstract class NotifierBase
{
    /** Called by the flusher before an object leaves memory; false keeps it. */
    protected abstract boolean flushable(Object object);
}
