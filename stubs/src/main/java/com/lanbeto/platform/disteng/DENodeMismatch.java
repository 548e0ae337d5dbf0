// Stand-in for the engine's distribution error DENodeMismatch (errMsg says why).
package com.lanbeto.platform.disteng;

public class DENodeMismatch extends Exception
{
    public final String errMsg;

    public DENodeMismatch(String errMsg)
    {
        super(errMsg);
        this.errMsg = errMsg;
    }
}
