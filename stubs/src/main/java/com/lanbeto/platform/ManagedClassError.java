// Stand-in for the engine's error for a class that is not a managed class.
package com.lanbeto.platform;

public class ManagedClassError extends RuntimeException
{
    public ManagedClassError(String message)
    {
        super(message);
    }
}
