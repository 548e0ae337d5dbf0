// Stand-in for the engine's checked exception for an unknown or unavailable resource (class, node, ...).
package com.lanbeto.platform;

public class ResourceUnavailableException extends Exception
{
    public ResourceUnavailableException(String message)
    {
        super(message);
    }

    public ResourceUnavailableException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
