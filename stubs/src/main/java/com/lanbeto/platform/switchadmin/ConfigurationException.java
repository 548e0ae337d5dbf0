// Stand-in for the engine's configuration error: a configuration could not be loaded, changed or read.
package com.lanbeto.platform.switchadmin;

public class ConfigurationException extends Exception
{
    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
