// Stand-in for the engine's native runtime hooks: keeps the preferred dispatch object and numbers life-cycle events.
package com.lanbeto.platform;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public final class NativeRuntime
{
    private static final AtomicLong s_events = new AtomicLong();
    private static volatile Object s_preferredDispatch;

    private NativeRuntime()
    {
    }

    public static void setPreferredDispatch(Object obj)
    {
        s_preferredDispatch = obj;
    }

    public static Object getPreferredDispatch()
    {
        return s_preferredDispatch;
    }

    public static long addLifeCycleBeginEvent(int event, String detail)
    {
        long n = s_events.incrementAndGet();
        Logger.getLogger("").fine("life-cycle event " + event + " begins (" + n + ") " + detail);
        return n;
    }

    public static void addLifeCycleEndEvent(int event, String detail, long eventNum)
    {
        Logger.getLogger("").fine("life-cycle event " + event + " ends (" + eventNum + ") " + detail);
    }
}
