package com.lanbeto.platform.component;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.ByReference;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.switchadmin.NodeStatusNotifier;

/**
 * A singleton object per engine in shared memory that stores the
 * restart state and the component manager.
 */
@Key(name = "ByEngine", fields = "m_engine")
final class NodeNotifier
    extends NodeStatusNotifier
    {
    /**
     * Singleton getter that will create the object if it does not exist
     * or return the existing object in the objectstore
     * @param manager The static manager that keeps the components
     * @returns the newly created or looked up instance of the NodeNotifier
     */
    static NodeNotifier getNodeNotifier(Manager manager)
        {
        // There is one notifier per engine, keyed on the engine name through the "ByEngine" key.
        KeyManager<NodeNotifier> km = new KeyManager<NodeNotifier>();
        KeyQuery<NodeNotifier> kq =
            km.createKeyQuery(NodeNotifier.class, "ByEngine");

        KeyFieldValueList fvl = new KeyFieldValueList();
        KeyFieldValueList defaults = new KeyFieldValueList();
        String engine =
            System.getProperty("com.lanbeto.platform.engine.name");

        // define our query on the key field
        fvl.add("m_engine", engine);
        kq.defineQuery(fvl);

        // set the defaults
        defaults.add("m_restart", false);

        // If no object exists, one is created with m_restart false from the defaults. An existing
        // object keeps its stored restart flag. The lookup takes no lock.
        NodeNotifier n = kq.getOrCreateSingleResult(
            LockMode.NOLOCK, defaults);

        // Set the local manager
        n.m_manager = manager;
        return n;
        }

    /**
     * @returns true if a restart was requested
     */
    boolean isRestart()
        {
        return m_restart;
        }
    
    /**
     * Sets the restart flag
     */
    void restart()
        {
        m_restart = true;
        }

    /**
     * Call the application started notifiers of the manager
     */
    protected int applicationStarted(
        OutParameter<String> errorMessage)
        {
        // The return code is 0 on success or when there is no manager. It is -1 with errorMessage
        // set when a notifier throws.
        int rc = 0;
        
        // Nothing is called when no manager is attached.
        if (m_manager != null)
            {
            try
                {
                m_manager.applicationStarted();
                }
            catch (ComponentException e)
                {
                // If an error occurs calling the notifiers, return a
                // negative return code and set the errorMessage to
                // the exception's message.
                rc = -1;
                errorMessage.setValue(e.getMessage());
                }
            }

        return rc;
        }

    /**
     * Call the preApplicationConfigurationTerminate handlers of the manager
     */
    protected void preApplicationConfigurationTerminate()
        {
        // Call preApplicationConfigurationTerminate handlers if set
        if (m_manager != null)
            {
            // The manager records this call, so its own shutdown hook skips the terminate
            // notifiers afterwards.
            m_manager.preApplicationConfigurationTerminate();
            }
        }

    protected void preApplicationInstallConfigurationActivate()
        {
        // nothing to do
        }

    protected int preApplicationConfigurationActivate(
                      OutParameter<String> errorMessage)
        {
        // nothing to do
        return 0;
        }

    protected int postApplicationConfigurationTerminate(
                      OutParameter<String> errorMessage)
        {
        // nothing to do
        return 0;
        }

    protected void postApplicationInstallConfigurationActivate()
        {
        // nothing to do
        }

    protected void preApplicationInstallConfigurationTerminate()
        {
        // nothing to do
        }

    protected void postApplicationInstallConfigurationTerminate()
        {
        // nothing to do
        }

    protected String getEngineName()
        {
        return m_engine;
        }

    private NodeNotifier(String engine, Manager manager)
        {
        m_manager = manager;
        m_engine = engine;
        }

    private final String m_engine;
    private boolean m_restart = false;
    @ByReference
    private Manager m_manager;
    }
