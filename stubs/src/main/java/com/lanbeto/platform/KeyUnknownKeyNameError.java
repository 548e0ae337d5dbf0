// Stand-in for the engine's error for a key or key field name the managed class does not have.
package com.lanbeto.platform;

public class KeyUnknownKeyNameError extends RuntimeException
{
    public KeyUnknownKeyNameError(String message)
    {
        super(message);
    }
}
