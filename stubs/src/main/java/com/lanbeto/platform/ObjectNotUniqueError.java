// Stand-in for the engine's error raised when a new managed object duplicates a unique key.
package com.lanbeto.platform;

public class ObjectNotUniqueError extends RuntimeException
{
    public ObjectNotUniqueError(String message)
    {
        super(message);
    }
}
