// Stand-in for the engine's factory of modeled administration commands (built by the engine by name).
package com.lanbeto.platform.switchadmin;

public abstract class ModeledCommandFactory extends JavaCommandFactory
{
    protected ModeledCommandFactory(String name)
    {
        super(name);
    }

    @Override
    protected abstract Command createCommand(String name) throws OperationFailed;
}
