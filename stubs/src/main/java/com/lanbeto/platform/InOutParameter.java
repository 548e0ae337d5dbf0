// Stand-in for the engine's in-out parameter: a holder the caller fills and the callee may change.
package com.lanbeto.platform;

public class InOutParameter<T> extends OutParameter<T>
{
    public InOutParameter()
    {
    }

    public InOutParameter(T value)
    {
        setValue(value);
    }
}
