// Stand-in for the engine's distribution error DENotActiveNode (errMsg says why).
package com.lanbeto.platform.disteng;

public class DENotActiveNode extends Exception
{
    public final String errMsg;

    public DENotActiveNode(String errMsg)
    {
        super(errMsg);
        this.errMsg = errMsg;
    }
}
