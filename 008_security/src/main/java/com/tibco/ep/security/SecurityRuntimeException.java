package com.tibco.ep.security;

/**
 * Thrown by the security infrastructure to indicate that a security error or
 * warning has occurred. These are typically thrown when a function is called with illegal parameter values
 * or if a runtime operation encounters an error related to security.
 */
public class SecurityRuntimeException extends Exception
{
    /**
     * Keep this value fixed so serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = 1936419827016541863L;

    /**
     * Constructs a <code>SecurityRuntimeException</code> with the given message.
     * @param message the message for this exception; may be <code>null</code>
     */
    public SecurityRuntimeException(String message)
    {
        // Use empty string if passed in string is null since we don't want to return null in getMessage()
        super((message == null) ? "" : message);
    }

    /**
     * Constructs a <code>SecurityRuntimeException</code> with the given message and exception cause.
     * Like the Exception class, it is permitted to have a non-<code>null</code> cause.
     * @param message the message for this exception; may be <code>null</code>
     * @param cause the cause for this exception; may be <code>null</code>
     */
    public SecurityRuntimeException(String message, Throwable cause)
    {
        // Use empty string if passed in string is null since we don't want to return null in getMessage()
        super((message == null) ? "" : message, cause);
    }

    /**
     * Constructs a <code>SecurityRuntimeException</code> with the given exception cause. Like the
     * <code>Exception</code> class, it is permitted to have a non-<code>null</code> cause.
     * @param cause the cause for this exception; may be <code>null</code>
     */
    public SecurityRuntimeException(Throwable cause)
    {
        // Exception(Throwable) takes its message from cause.toString() when the cause is non-null,
        // so the empty-string substitution of the other constructors does not apply here.
        super(cause);
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // Returns just the message, without the class name that Throwable.toString would prepend.
        return getMessage();
    }
}
