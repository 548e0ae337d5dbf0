package com.lanbeto.platform.management;

/**
 * Error in an administration target: a bad registration, a bad command
 * request or a bad use of the report methods.
 */
public class TargetError extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public TargetError(String message)
    {
        super(message);
    }
}
