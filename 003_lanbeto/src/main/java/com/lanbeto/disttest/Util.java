/*
 * Managed type identified by node name. It holds public flags and an argument array, with native
 * init and invoke methods.
 */
package com.lanbeto.disttest;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

@Managed
@KeyList(keys = @Key(name = "ByNodeName", ordered = false, unique = true, fields = { "nodeName" }))
public class Util {
    private static final String _RuntimeType = "disttest::Util";
    // Final and set only by the constructor, so the key field never changes.
    public final String  nodeName;
    public boolean  exceptionRaised;
    public boolean  conflictRaised;
    public boolean  handlePrepareExceptions;
    public String[] args;
    public   Util(String  nodeName) {
        this.nodeName = nodeName;
    }

    public final native  void init(String  args);

    public native  String  testInvoke();
    private native  String  testInvoke_super();
}
