// Stand-in for the ep.dtm internal error: an unchecked exception for a state the code never expects.
package com.tibco.ep.dtm.logging;

public class InternalErrorException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InternalErrorException(String message)
    {
        super(message);
    }

    public InternalErrorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
