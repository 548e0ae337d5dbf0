// Stand-in for the engine's exception for an unknown or unavailable resource (class, cache, node, ...).
package com.lanbeto.platform;

public class ResourceUnavailableException extends RuntimeException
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
