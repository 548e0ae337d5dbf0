// Stand-in for the engine's error for type data it does not have (an unknown type name).
package com.lanbeto.platform;

public class DataError extends RuntimeException
{
    public DataError(String message)
    {
        super(message);
    }
}
