package com.lanbeto.platform.highavailability;

/**
 * A node that must be active for a partition change is not.
 */
public class NotActiveNode extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NotActiveNode(String message)
    {
        super(message);
    }
}
