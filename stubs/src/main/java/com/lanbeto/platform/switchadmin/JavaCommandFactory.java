// Stand-in for the engine's factory of Java administration commands: a managed object per target name,
// which the engine's plugin service finds by name and asks for a command object per request.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.Managed;

@Managed
@Key(name = "ByName", fields = {"name"}, unique = true)
public abstract class JavaCommandFactory
{
    protected final String name;

    protected JavaCommandFactory(@KeyField(fieldName = "name") String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    protected abstract Command createCommand(String commandName) throws OperationFailed;

    protected void deleteCommand(InOutParameter<Command> command)
    {
    }

    protected void audit() throws OperationFailed
    {
    }

    protected boolean visible()
    {
        return true;
    }

    protected String structuredHelp(int helpVersion)
    {
        return "";
    }

    /** True when the node's authenticator lets some user run the command (a node without one: everybody). */
    protected boolean hasAccessControl(String targetName, String commandName)
    {
        return JavaCommand.permitted(null, targetName, commandName);
    }
}
