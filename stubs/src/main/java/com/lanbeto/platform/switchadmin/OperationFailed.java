// Stand-in for the engine's administration error: a command could not be built or audited.
package com.lanbeto.platform.switchadmin;

public class OperationFailed extends Exception
{
    public String reason = "";

    public OperationFailed()
    {
        super();
    }

    public OperationFailed(String reason)
    {
        super(reason);
        this.reason = reason;
    }

    @Override
    public String getMessage()
    {
        return reason;
    }
}
