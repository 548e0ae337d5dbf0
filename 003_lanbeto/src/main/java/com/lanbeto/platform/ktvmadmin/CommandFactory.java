package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

/**
 * K-TVM specific modeled administration command factory
 */
public abstract class CommandFactory extends ModeledCommandFactory
{
    public CommandFactory(String name)
    {
        super(name);
    }

    /**
     * The command object for the given name is built in native code, which may throw
     * OperationFailed when it cannot create one.
     */
    @Override
    protected native Command createCommand(String name)
        throws OperationFailed;
    /**
     * Native runtime type of command factory
     */
    private static final String _RuntimeType = "ktvmadmin::CommandFactory";
}
