package com.tibco.ep.dtm.discovery;

/**
 * Thrown when the discovery service cannot add, remove or update a published service.
 */
public class DiscoveryException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DiscoveryException(String message)
    {
        super(message);
    }

    public DiscoveryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
