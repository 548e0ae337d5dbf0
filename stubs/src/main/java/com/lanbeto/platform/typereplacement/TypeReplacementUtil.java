// Stand-in for the engine's type replacement work: removes every instance of a managed type from the
// in-memory store, and checks that a type's descriptor has the version the caller expects.
package com.lanbeto.platform.typereplacement;

import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.TypeDescriptor;

import java.util.logging.Logger;

public final class TypeReplacementUtil
{
    private TypeReplacementUtil()
    {
    }

    public static void removeInstances(String typeName)
    {
        Class<?> klass = TypeDescriptor.getDescriptor(typeName).getTypeClass();
        int n = 0;
        for (Object o : ManagedObject.extent(klass))
        {
            if (o.getClass() == klass)
            {
                ManagedObject.delete(o);
                n++;
            }
        }
        Logger.getLogger("").info("removed " + n + " instances of " + typeName);
    }

    public static void versionAudit(String typeName, String version)
    {
        String have = TypeDescriptor.getDescriptor(typeName).getVersion();
        if (!have.equals(version))
        {
            throw new ManagedClassError("version audit of " + typeName + " failed: the type has version "
                + have + ", not " + version);
        }
        Logger.getLogger("").info("version audit of " + typeName + " version " + version + " passed");
    }
}
