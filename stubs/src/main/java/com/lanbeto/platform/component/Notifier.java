// Stand-in for the engine's component notifier: the component loader builds one per notifier class a
// component names and calls these life-cycle methods in order (the defaults do nothing).
package com.lanbeto.platform.component;

public abstract class Notifier
{
    /** What the component loader does when the component's configuration is loaded. */
    public static void configurationInitialize(Notifier notifier) throws ComponentException
    {
        notifier.preConfigurationInitialize();
        notifier.postConfigurationInitialize();
    }

    /** What the component loader does when the component is unloaded. */
    public static void configurationTerminate(Notifier notifier)
    {
        notifier.preConfigurationTerminate();
        notifier.postConfigurationTerminate();
    }

    protected void preConfigurationInitialize() throws ComponentException
    {
    }

    protected void postConfigurationInitialize() throws ComponentException
    {
    }

    protected void postApplicationConfigurationInitialize() throws ComponentException
    {
    }

    protected void preApplicationConfigurationTerminate()
    {
    }

    protected void preConfigurationTerminate()
    {
    }

    protected void postConfigurationTerminate()
    {
    }
}
