/*
 * Abstract command factory that passes its name to ModeledCommandFactory. Command creation is a
 * native override that may throw OperationFailed.
 */
package com.lanbeto.admintest;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

public abstract class CommandFactory extends ModeledCommandFactory {
    private static final String _RuntimeType = "admintest::CommandFactory";
    public CommandFactory(String  name) {
        super(name);
    }

    /**
     * The implementation is native, so no Java body exists here.
     */
    @Override
    protected native  Command createCommand(String  name) throws OperationFailed;
}
