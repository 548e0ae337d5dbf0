// Stand-in for the engine's distribution error DEPartitionNotFound (errMsg says why).
package com.lanbeto.platform.disteng;

public class DEPartitionNotFound extends Exception
{
    public final String errMsg;

    public DEPartitionNotFound(String errMsg)
    {
        super(errMsg);
        this.errMsg = errMsg;
    }
}
