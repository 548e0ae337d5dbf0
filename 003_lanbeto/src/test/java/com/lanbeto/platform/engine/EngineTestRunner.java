// Stand-in for running tests inside the engine: a JUnit 4 runner that loads the test class through the
// engine's loader (EngineLoader), so managed classes behave as they do in the node.
package com.lanbeto.platform.engine;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

public class EngineTestRunner extends Runner
{
    // each test class gets a node of its own
    private final EngineLoader m_loader = new EngineLoader(EngineTestRunner.class.getClassLoader());
    private final Runner m_delegate;

    public EngineTestRunner(Class<?> testClass) throws InitializationError
    {
        try
        {
            m_delegate = new BlockJUnit4ClassRunner(m_loader.loadClass(testClass.getName()));
        }
        catch (ClassNotFoundException ex)
        {
            throw new InitializationError(ex);
        }
    }

    @Override
    public Description getDescription()
    {
        return m_delegate.getDescription();
    }

    @Override
    public void run(RunNotifier notifier)
    {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(m_loader);
        try
        {
            m_delegate.run(notifier);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
