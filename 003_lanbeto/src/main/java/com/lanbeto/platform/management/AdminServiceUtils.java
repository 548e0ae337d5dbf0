package com.lanbeto.platform.management;

/**
 * Checks of the parameters of a management MBean operation.
 */
final class AdminServiceUtils
{
    private AdminServiceUtils()
    {
    }

    /**
     * The command and target must be given as non-empty strings, and the
     * parameters, when given, as a string.
     */
    static void checkParameters(Object[] params)
    {
        if (params.length < 2)
        {
            throw new IllegalArgumentException("a command and a target are required");
        }
        for (int i = 0; i < params.length; i++)
        {
            if (params[i] != null && !(params[i] instanceof String))
            {
                throw new IllegalArgumentException("parameter " + i + " is not a string: " + params[i]);
            }
        }
        if (params[0] == null || ((String) params[0]).isEmpty())
        {
            throw new IllegalArgumentException("command is empty");
        }
        if (params[1] == null || ((String) params[1]).isEmpty())
        {
            throw new IllegalArgumentException("target is empty");
        }
    }
}
