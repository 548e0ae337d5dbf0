// Stand-in for the engine's out parameter: a holder the callee fills.
package com.lanbeto.platform;

public class OutParameter<T>
{
    private T m_value;

    public T getValue()
    {
        return m_value;
    }

    public void setValue(T value)
    {
        m_value = value;
    }
}
