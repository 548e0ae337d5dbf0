// Stand-in for the engine's record of a running engine of this node (one managed object per engine).
package com.lanbeto.platform.ktvmadmin.engine;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyField;
import com.lanbeto.platform.annotation.Managed;

@Managed
@Key(name = "ByName", fields = {"name"}, unique = true)
public class EngineRecord
{
    public final String name;

    public EngineRecord(@KeyField(fieldName = "name") String name)
    {
        this.name = name;
    }
}
