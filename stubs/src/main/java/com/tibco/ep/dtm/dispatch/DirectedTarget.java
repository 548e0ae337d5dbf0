// Stand-in for the ep.dtm directed target: a managed object, named, living in the engine that built it
// (system property com.lanbeto.platform.engine.name, default the administration engine "System::administration").
// invoke finds the target of that name in the named engine of this node and calls it in a transaction;
// with no such target the error's cause is a ResourceUnavailableException.
package com.tibco.ep.dtm.dispatch;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Managed;

import java.lang.reflect.InvocationTargetException;

@Managed
public abstract class DirectedTarget
{
    private final String name;
    private final String engineName;

    protected DirectedTarget(String name)
    {
        this.name = name;
        this.engineName = System.getProperty("com.lanbeto.platform.engine.name", "System::administration");
    }

    public String getName()
    {
        return name;
    }

    public abstract DirectedTargetParameter directedMethod(DirectedTargetParameter params) throws Exception;

    public static DirectedTargetParameter invoke(String name, String engineName, DirectedTargetParameter params)
        throws ReflectiveOperationException
    {
        for (DirectedTarget target : ManagedObject.extent(DirectedTarget.class))
        {
            if (target.name.equals(name) && target.engineName.equals(engineName))
            {
                final DirectedTargetParameter[] result = new DirectedTargetParameter[1];
                final Exception[] failed = new Exception[1];
                new Transaction("directed target " + name)
                {
                    protected void run()
                    {
                        try
                        {
                            result[0] = target.directedMethod(params);
                        }
                        catch (Exception ex)
                        {
                            failed[0] = ex;
                        }
                    }
                }.execute();
                if (failed[0] != null)
                {
                    throw new InvocationTargetException(failed[0], "directed target " + name + " failed");
                }
                return result[0];
            }
        }
        throw new ReflectiveOperationException("no directed target " + name + " in engine " + engineName,
            new ResourceUnavailableException("directed target " + name + " is not loaded in engine " + engineName));
    }
}
