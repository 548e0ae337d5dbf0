// Stand-in for the engine's administration authenticator: the managed object, found by its unique name,
// that the node asks to authenticate a user and to permit a command.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.Managed;

@Managed
@Key(name = "ByName", fields = {"name"}, unique = true)
public abstract class Authenticator
{
    public final String name;

    protected Authenticator(String name)
    {
        this.name = name;
    }

    public abstract boolean authenticate(String userName, String password, String sourceAddr);

    public abstract boolean isPermittedToExecute(String userName, String targetName, String commandName);
}
