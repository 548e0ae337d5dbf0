/*
 * Registers a PluginService MBean with the JVM's platform MBean server in startup and remembers
 * its ObjectName so that shutdown can unregister it. shutdown does nothing until a startup has
 * returned true, and startup returns false without throwing when the MBean has no name or
 * registration fails.
 */
package com.lanbeto.platform.management;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The management service: puts the PluginService MBean into the platform
 * MBean server at startup and takes it out at shutdown.
 */
class Service
{
    Boolean startup()
    {
        PluginService ps = new PluginService();
        ObjectName name = ps.getObjectName();
        if (name == null)
        {
            return false;
        }
        try
        {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // An MBean already registered under this name is kept and still recorded, so a later
            // shutdown unregisters that one.
            if (!server.isRegistered(name))
            {
                server.registerMBean(ps, name);
            }
            m_name = name;
            return true;
        }
        catch (Exception ex)
        {
            Logger.getLogger("").log(Level.WARNING, "Failed to register " + name, ex);
            return false;
        }
    }

    void shutdown()
    {
        if (m_name == null)
        {
            return;
        }
        try
        {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(m_name);
        }
        catch (Exception ex)
        {
            Logger.getLogger("").log(Level.WARNING, "Failed to unregister " + m_name, ex);
        }
        // The name is cleared even when unregistering fails, so a repeated shutdown returns at
        // once.
        m_name = null;
    }

    private ObjectName m_name;
}
