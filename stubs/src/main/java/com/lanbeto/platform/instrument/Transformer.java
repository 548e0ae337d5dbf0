// Stand-in for the engine's class transformer: makes the type descriptor of a managed class (of the
// class by that name in the engine's loader, the thread's context loader).
package com.lanbeto.platform.instrument;

import com.lanbeto.platform.TypeDescriptor;

import java.util.logging.Logger;

public class Transformer
{
    public void createManagedTypeDescriptor(ClassLoader cl, String className) throws ClassNotFoundException
    {
        Class.forName(className, false, cl);
        // the descriptor is the one of the class as the engine's loader has it
        TypeDescriptor d = TypeDescriptor.create(
            Class.forName(className, true, Thread.currentThread().getContextClassLoader()));
        Logger.getLogger("").info("created type descriptor of " + d.getName() + " version " + d.getVersion());
    }
}
