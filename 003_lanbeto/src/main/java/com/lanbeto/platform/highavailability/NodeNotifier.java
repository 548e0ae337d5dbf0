package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DENodeNotifier;

/**
 * Notification of changes in the health of nodes in a system
 * <p>Use this class to be notified about changes in availability of nodes.</p>
 * 
 */
@Managed
public abstract class NodeNotifier
    extends DENodeNotifier
{
    /**
     * Protected constructor.
     */
    protected NodeNotifier()
    {
    }
    
    /**
     * Notification for an active node.
     * <p>This method is called when a node becomes active.</p>
     *
     * @param nodeName the node that is becoming active
     */
    @Override
    protected abstract void active(String nodeName);

    /**
     * Notification for an unavailable node.
     * <p>This method is called when a node becomes unavailable.</p>
     *
     * @param nodeName the unavailable node name.
     */
    @Override
    protected abstract void unavailable(String nodeName);
}
