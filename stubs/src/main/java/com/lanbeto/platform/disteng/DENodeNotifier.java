// Stand-in for the engine's node notifier: each one built is told when a node becomes active or unavailable.
package com.lanbeto.platform.disteng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DENodeNotifier
{
    static final List<DENodeNotifier> s_notifiers = new CopyOnWriteArrayList<>();

    protected DENodeNotifier()
    {
        s_notifiers.add(this);
    }

    protected abstract void active(String nodeName);

    protected abstract void unavailable(String nodeName);
}
