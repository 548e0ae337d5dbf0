// Stand-in for the engine's node start: loads the node through the engine's loader (EngineLoader) and
// starts it (Node). Arguments are administration requests, each "command target [name=value ...]"; their
// results are printed. Settings (system properties): com.lanbeto.platform.node.name (default "A"),
// com.lanbeto.platform.engine.data (objects file, default stubs/engine/objects.txt),
// com.lanbeto.platform.admin.user / com.lanbeto.platform.admin.password (who runs the requests).
package com.lanbeto.platform.engine;

public final class Engine
{
    private Engine()
    {
    }

    public static void main(String[] args) throws Throwable
    {
        if (System.getProperty("com.lanbeto.platform.node.name") == null)
        {
            System.setProperty("com.lanbeto.platform.node.name", "A");
        }
        if (System.getProperty("com.lanbeto.platform.engine.data") == null)
        {
            System.setProperty("com.lanbeto.platform.engine.data", "stubs/engine/objects.txt");
        }
        EngineLoader.runMain("com.lanbeto.platform.engine.Node", args);
    }
}
