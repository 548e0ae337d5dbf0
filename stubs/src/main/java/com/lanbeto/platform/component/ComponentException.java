// Stand-in for the engine's component exception: a component failed to load, configure or unload.
package com.lanbeto.platform.component;

public class ComponentException extends Exception
{
    public ComponentException(String message)
    {
        super(message);
    }

    public ComponentException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ComponentException(Throwable cause)
    {
        super(cause);
    }
}
