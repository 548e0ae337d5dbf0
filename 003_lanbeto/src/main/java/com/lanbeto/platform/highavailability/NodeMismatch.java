package com.lanbeto.platform.highavailability;

/**
 * The partition's node list does not match what the nodes have.
 */
public class NodeMismatch extends Exception
{
    private static final long serialVersionUID = 1L;

    public NodeMismatch(String message)
    {
        super(message);
    }
}
