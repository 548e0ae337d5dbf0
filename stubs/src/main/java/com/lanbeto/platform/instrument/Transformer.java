// Stand-in for the engine's class transformer: makes the type descriptor of a managed class.
package com.lanbeto.platform.instrument;

import com.lanbeto.platform.TypeDescriptor;

import java.util.logging.Logger;

public class Transformer
{
    public void createManagedTypeDescriptor(ClassLoader cl, String className) throws ClassNotFoundException
    {
        TypeDescriptor d = TypeDescriptor.create(Class.forName(className, true, cl));
        Logger.getLogger("").info("created type descriptor of " + d.getName() + " version " + d.getVersion());
    }
}
