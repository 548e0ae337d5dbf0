// Stand-in for the ep.dtm management node: a node by name, whose state is kept in memory by the node
// runtime (this JVM's node, named by com.lanbeto.platform.node.name, is STARTED unless set otherwise).
package com.tibco.ep.dtm.management;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DtmNode
{
    public enum State
    {
        STARTED, STOPPED, STARTING, STOPPING, INSTALLED, UNKNOWN
    }

    private static final Map<String, State> s_states = new ConcurrentHashMap<>();

    private final String m_name;
    private final DtmContext m_context;

    public DtmNode(String name, DtmContext context)
    {
        m_name = name;
        m_context = context;
    }

    public String getName()
    {
        return m_name;
    }

    public DtmContext getContext()
    {
        return m_context;
    }

    public State getState()
    {
        if (m_name == null)
        {
            return State.UNKNOWN;
        }
        State state = s_states.get(m_name);
        if (state != null)
        {
            return state;
        }
        return m_name.equals(System.getProperty("com.lanbeto.platform.node.name")) ? State.STARTED : State.UNKNOWN;
    }

    /** Called by the node runtime when the node changes state. */
    public static void setState(String name, State state)
    {
        s_states.put(name, state);
    }
}
