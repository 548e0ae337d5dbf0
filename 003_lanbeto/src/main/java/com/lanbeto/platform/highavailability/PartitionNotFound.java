package com.lanbeto.platform.highavailability;

/**
 * No partition has the given name, or an object is in no partition.
 */
public class PartitionNotFound extends Exception
{
    private static final long serialVersionUID = 1L;

    public PartitionNotFound(String message)
    {
        super(message);
    }
}
