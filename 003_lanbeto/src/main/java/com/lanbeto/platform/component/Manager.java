package com.lanbeto.platform.component;

import com.lanbeto.ktvm.transaction.DeadlockError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.NativeRuntime;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.runtime.RuntimeConstants;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Manages components for ASTs. This class takes care of loading a component
 * as well as coordinating any shutdown actions.
 */
public class Manager
    extends Thread
    {
    /**
     * Manager constructor.
     */
    Manager()
        {
        // Override any context classloader defined by our
        // interpreter.  During AST shutdown we need to make sure
        // component unloading works.
        Thread.currentThread().setContextClassLoader(
            ClassLoader.getSystemClassLoader());
        }

    /**
     * Load all the components
     */
    static void loadComponents()
        throws ComponentException
        {
        assert(!Transaction.isActive());

        long eventNum = NativeRuntime.addLifeCycleBeginEvent(RuntimeConstants.LIFECYCLE_COMPONENTS_STARTUP, "");

        Transaction loadComponents = new Transaction(
            "loadComponents " + ENGINE_NAME)
            {
            public void run() throws Transaction.Rollback
                {
                try
                    {
                    Log.info( "Component loading started" );

                    assert(m_manager == null);

                    Manager newManager = new Manager();
                    // The notifier is looked up or created before any component loads, and is
                    // pointed at this manager. isRestart below therefore reads the flag stored in
                    // shared memory.
                    m_nodeNotifier = NodeNotifier.getNodeNotifier(newManager);
                    // Gather component names to process and and store them
                    newManager.getComponents();
                    // Load components
                    newManager.doLoadComponents();

                    // When the notifier already carried the restart flag from an earlier shutdown
                    // (see nodeNotifierDance), the application-started notifiers are called here
                    // directly. A newly created notifier starts with the flag false.
                    if (m_nodeNotifier.isRestart())
                        {
                        newManager.applicationStarted();
                        }

                    // The manager is published and registered as a shutdown hook only after every
                    // component has loaded. A load failure leaves both unset.
                    m_manager = newManager;
                    Runtime.getRuntime().addShutdownHook(newManager);

                    Log.info( "Component loading completed" );
                    }
                catch (ComponentException ex)
                    {
                    Log.warning("Component loading failed");
                    // The exception is kept in a static because the rollback ends the transaction.
                    // It is rethrown at 91, after execute returns and the end event has been
                    // recorded.
                    componentException = ex;
                    throw new Transaction.Rollback(ex);
                    }
                }
            };
        loadComponents.execute();

        NativeRuntime.addLifeCycleEndEvent(RuntimeConstants.LIFECYCLE_COMPONENTS_STARTUP, "", eventNum);

        if (componentException != null)
            {
            throw componentException;
            }
        }

    /**
     * The Main line shutdown handler
     */
    public void run()
        {
        // Shutdown order matters. Components with the standard shutdown type are unloaded first,
        // then the notifier is flagged for restart, then post-shutdown components are unloaded.
        // Each step runs in its own transaction.
        long eventNum = NativeRuntime.addLifeCycleBeginEvent(RuntimeConstants.LIFECYCLE_COMPONENTS_SHUTDOWN, "");

        // Don't call this if it was already called or if the deploy
        // tool was used
        if (!m_preApplicationConfigurationTerminateCalled &&
            !Boolean.getBoolean("com.tibco.ep.dtm.deploy.tool.used"))
            {
            Transaction preApplicationConfigurationTerminate =
                new Transaction("preApplicationConfigurationTerminate")
                    {
                    protected void run()
                        {
                        doPreApplicationConfigurationTerminate();
                        }
                    };
            preApplicationConfigurationTerminate.execute();
            }

        // Run the unload of components with the standard shutdown type
        componentShutdown(Component.ShutdownType.STANDARD_SHUTDOWN);

        // Mark the node notifier for restart
        nodeNotifierDance();

        // Unload the components with the post shutdown type
        componentShutdown(Component.ShutdownType.POST_SHUTDOWN);
        NativeRuntime.addLifeCycleEndEvent(RuntimeConstants.LIFECYCLE_COMPONENTS_SHUTDOWN, "", eventNum);
        }

    /**
     * Run the shutdown of all components
     * @param shutdownType The type of the shutdown to call
     */
    private void componentShutdown(
        Component.ShutdownType shutdownType)
        {
        // For example, with engine name "A" this gives "component post shutdown handler A" for
        // POST_SHUTDOWN and "component shutdown handler A" otherwise. If the property is unset,
        // the name ends in "null".
        final String tranName =
            "component " +
            (shutdownType == Component.ShutdownType.POST_SHUTDOWN ? "post " : "") +
            "shutdown handler " + ENGINE_NAME;
        // A final copy is needed so the anonymous transaction can capture it.
        final Component.ShutdownType compShutdown = shutdownType;
        Transaction tran = new Transaction(tranName)
            {
            public void run() throws Transaction.Rollback
                {
                Log.info(tranName);

                try
                    {
                    unloadComponents(compShutdown);
                    }
                catch (DeadlockError ex)
                    {
                    // If we've determined that all retry schemes have
                    // been exhausted, log a message and roll back.
                    // There is no other reasonable thing to do at
                    // this point.
                    if (ex.getDeadlockType() == 18)
                        {
                        final String message =
                            "Component unloading failed during shutdown." +
                            " All component unloading work has been rolled" +
                            " back and will not be retried:\n" +
                            ex.getMessage();
                        Log.warning(message);
                        // The rollback carries the message as a ResourceUnavailableException. All
                        // unloading done in this transaction is undone.
                        throw new Transaction.Rollback(
                            new ResourceUnavailableException(message));
                        }
                    else
                        {
                        // Any other deadlock type goes unchanged to the enclosing transaction.
                        throw ex;
                        }
                    }

                Log.info("Component shutdown completed");
                }
            };
        tran.execute();
        }

    /**
     * Get the components, sort them by load order, and load them
     */
    void doLoadComponents() throws ComponentException
        {
        // Sort all components by their component order (see Component.java)
        Collections.sort(m_components, new Comparator<Component>()
            {
            public int compare(Component o1, Component o2)
                {
                // Ordinals are small and non-negative, so the subtraction cannot overflow.
                // Collections.sort is stable, so components of the same type keep their classpath
                // discovery order.
                return (o1.getComponentType().ordinal() -
                        o2.getComponentType().ordinal());
                }
            });

        // Now load all components (in order)
        for (Component component : m_components)
            {
            // Components load in ascending type order. A ComponentException stops the loop, and
            // the enclosing load transaction then rolls back.
            component.load();
            }
        }

    /**
     * Call the application started notifier
     */
    void applicationStarted() throws ComponentException
        {
        // Call the POSTAPPLICATIONCONFIGINITIALIZE lifecycle methods
        // in reverse order
        ListIterator<Component> iter = m_components.listIterator(m_components.size());
        // Components are notified in reverse load order. An exception from one component stops the
        // notifiers for those before it in the list.
        while (iter.hasPrevious())
            {
            Component component = iter.previous();
            component.callPostApplicationConfigInitializeNotifiers();
            }
        }

    /**
     * Call the preApplicationConfigurationTerminate notifier
     */
    void preApplicationConfigurationTerminate()
        {
        // The flag is set before the call, so the shutdown hook's run() does not repeat it even if
        // the call fails.
        m_preApplicationConfigurationTerminateCalled = true;
        doPreApplicationConfigurationTerminate();
        }

    /**
     * Call the preApplicationConfigurationTerminate lifecycle
     * methods and notifiers on all components
     */
    void doPreApplicationConfigurationTerminate()
        {
        // Call the PREAPPLICATIONCONFIGTERMINATE lifecycle methods
        // in reverse order
        ListIterator<Component> iter = m_components.listIterator(m_components.size());
        while (iter.hasPrevious())
            {
            Component component = iter.previous();
            component.callPreApplicationConfigTerminateNotifiers();
            }
        }

    /**
     * Unload the components requested by the caller
     * @param shutdownType The type of the shutdown being executed
     */
    void unloadComponents(Component.ShutdownType shutdownType)
        {
        // Unload the components in reverse order
        ListIterator<Component> iter =
            m_components.listIterator(m_components.size());
        while (iter.hasPrevious())
            {
            Component component = iter.previous();
            // Only components whose shutdown type matches are unloaded. run() passes
            // STANDARD_SHUTDOWN and then POST_SHUTDOWN, so each component is unloaded in exactly
            // one pass.
            if (shutdownType == component.getShutdownType())
                {
                component.unload();
                }
            }
        }

    /**
     * Find all component property files on the class path and add
     * the components they describe
     * @throws ComponentException
     *    - if the resources cannot be read or a component cannot be added
     */
    private void getComponents() throws ComponentException
        {
        // This is the system class loader, set by the constructor on the same thread.
        ClassLoader classLoader =
            Thread.currentThread().getContextClassLoader();
        URL componentURL;

        // the component resource is ("ast.properties")
        // application components put properties into a file called ast.properties at
        // the root of the jar.
        Enumeration<URL> componentURLs = null;
        try
            {
            // Every ast.properties visible to the loader is returned, one per jar. Their order
            // decides which duplicate name wins in componentExists.
            componentURLs = classLoader.getResources(PROPERTIES_FILE);
            }
        catch (IOException ex)
            {
            throw new ComponentException(
                "Component call to getResources failed", ex);
            }

        if (componentURLs != null)
            {
            while (componentURLs.hasMoreElements())
                {
                componentURL = componentURLs.nextElement();

                addComponent(componentURL);
                }
            }
        }

    /**
     * Add a component to the list of components
     * @param componentFile The URL of the component configuration file
     * @throws ComponentException
     *    - if a component cannot be found
     */
    void addComponent(URL componentFile)
        throws ComponentException
        {
        Component component = new Component(componentFile);
        addComponent(component);
        }

    /**
     * Add a component to the list of components
     * @param component The component to add
     * @throws ComponentException
     *    - if a component cannot be found
     */
    void addComponent(Component component)
        throws ComponentException
        {
        // If component is not supported on this fragment type skip it
        if (!component.runsOnThisFragmentType())
            {
            Log.debug("Skipping component " + component.getQuotedName() +
                      ". Not supported on this fragment type");
            return;
            }

        // If component has already been found skip it
        if (componentExists(component))
            {
            return;
            }

        // Names in m_components stay unique. The first component found with a given name is kept.
        m_components.add(component);
        }

    /**
     * Add components to the list of components
     * @param components The URLs of the component configuration files
     * @throws ComponentException
     *    - if a component cannot be found
     */
    public static void addComponentsAtRuntime(List<URL> components)
        throws ComponentException
        {
        // Get the static m_manager and add components in there.
        m_manager.addComponents(components);
        }

    /**
     * Add components to the list of components and load them
     * @param components The URLs of the component configuration files
     * @throws ComponentException
     *    - if a component cannot be found
     */
    private void addComponents(List<URL> components)
        throws ComponentException
        {
        ArrayList<Component> componentList = new ArrayList<Component>();

        Iterator<URL> iter = components.iterator();
        while (iter.hasNext())
            {
            Component component = new Component(iter.next());

            // If component is not supported on this fragment type skip it
            if (!component.runsOnThisFragmentType())
                {
                Log.debug("Skipping component " + component.getQuotedName() +
                          ". Not supported on this fragment type");
                continue;
                }

            // If component has already been found, here or in this list, skip it
            boolean listed = false;
            for (Component listedComponent : componentList)
                {
                listed |= listedComponent.getName().equals(component.getName());
                }
            if (!componentExists(component) && !listed)
                {
                componentList.add(component);
                }
            }

        // Sort all components by their component order (see Component.java)
        Collections.sort(componentList, new Comparator<Component>()
            {
            public int compare(Component o1, Component o2)
                {
                return (o1.getComponentType().ordinal() -
                        o2.getComponentType().ordinal());
                }
            });

        // Each component is added only after its own load succeeds. If a later load throws, the
        // earlier ones stay in the list as loaded.
        for (Component component : componentList)
            {
            component.load();
            m_components.add(component);
            }

        // Sort all components by their component order (see Component.java)
        Collections.sort(m_components, new Comparator<Component>()
            {
            // Resorting keeps runtime additions in type order with the initial components, so
            // reverse-order notifiers and unloading still follow type order.
            public int compare(Component o1, Component o2)
                {
                return (o1.getComponentType().ordinal() -
                        o2.getComponentType().ordinal());
                }
            });
        }

    /**
     * Add a component with the given engine affinity
     */
    void addComponent(URL componentFile, String engineAffinity)
        throws ComponentException
        {
        Component component = new Component(componentFile,
            ComponentCapability.fromString(engineAffinity));
        addComponent(component);
        }

    /**
     * Returns a list of the loaded component names
     */
    String[] loadedComponentsList()
        {
        // The returned array is a snapshot in the current list order, which is type order.
        String compNames[] = new String[m_components.size()];
        for (int i = 0; i < m_components.size(); i++)
            {
            compNames[i] = m_components.get(i).getName();
            }
        return compNames;
        }

    /**
     * Does the component already exist. If it does log an info message
     * @returns true if component already exists otherwise false
     */
    private boolean componentExists(Component component)
        {
        boolean exists = false;
        for (Component compAlreadyFound : m_components)
            {
            // Only the name is compared. A second file declaring the same name is skipped
            // regardless of its path.
            if (compAlreadyFound.getName().equals(component.getName()))
                {
                Log.info("Skipping component " + component.getQuotedName() +
                         " from " + component.getFileName() +
                         ". It has already been found in " +
                         compAlreadyFound.getFileName());
                exists = true;
                break;
                }
            }
        return exists;
        }

    /**
     * Marks the static m_nodeNotifier singleton for restart
     * and clears the static reference
     */
    private void nodeNotifierDance()
        {
        // This requires loadComponents to have set the notifier. It is cleared at 475, so a second
        // call would fail this assertion.
        assert(m_nodeNotifier != null);

        Transaction tx = new Transaction("nodeNotifierDance")
            {
            protected void run()
                {
                // Mark it for restart if it still exists
                if (!ManagedObject.isEmpty(m_nodeNotifier))
                    {
                    // The flag is stored in shared memory. The next loadComponents on this engine
                    // sees isRestart() true.
                    m_nodeNotifier.restart();
                    }

                m_nodeNotifier = null;
                }
            };
        tx.execute();
        }

    /**
     * Return the static reference to the current node notifier
     */
    NodeNotifier getNodeNotifier()
        {
        return m_nodeNotifier;
        }

    /**
     * Set the reference of the node notifier
     */
    void setNodeNotifier(NodeNotifier nodeNotifier)
        {
        m_nodeNotifier = nodeNotifier;
        }

    /** The component list that describes the application */
    private final ArrayList<Component> m_components =
        new ArrayList<Component>();
    private boolean m_preApplicationConfigurationTerminateCalled = false;

    private static final String PROPERTIES_FILE = "ast.properties";

    // Local name of the engine
    private static final String ENGINE_NAME =
        System.getProperty("com.lanbeto.platform.engine.name");

    private static ComponentException componentException = null;

    private static NodeNotifier m_nodeNotifier;
    private static Manager m_manager;
    }
