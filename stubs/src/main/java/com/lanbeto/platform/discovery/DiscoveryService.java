// Stand-in for the node runtime's discovery service: the table of published services, kept in memory (getServices reads it).
// The service runs while this JVM is a node, that is while com.lanbeto.platform.node.name is set.
package com.lanbeto.platform.discovery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoveryService
{
    public static class ServiceProperty
    {
        public String name;
        public String value;
    }

    public static class DiscoveryException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public DiscoveryException(String message)
        {
            super(message);
        }
    }

    private static class Service
    {
        final String m_type;
        final String m_address;
        final Map<String, String> m_properties = new LinkedHashMap<>();

        Service(String type, String address)
        {
            m_type = type;
            m_address = address;
        }

        @Override
        public String toString()
        {
            return "type=" + m_type + " address=" + m_address + " properties=" + m_properties;
        }
    }

    private static final Map<String, Service> s_services = new ConcurrentHashMap<>();

    public static void addService(String name, String type, String address, ServiceProperty[] properties)
        throws DiscoveryException
    {
        checkRunning();
        Service service = new Service(type, address);
        for (ServiceProperty property : properties)
        {
            service.m_properties.put(property.name, property.value);
        }
        s_services.put(name, service);
    }

    public static Map<String, ?> getServices()
    {
        return new TreeMap<>(s_services);
    }

    public static void removeService(String name) throws DiscoveryException
    {
        checkRunning();
        if (s_services.remove(name) == null)
        {
            throw new DiscoveryException("failed to find service " + name);
        }
    }

    public static void setServiceProperty(String name, String property, String value) throws DiscoveryException
    {
        find(name).m_properties.put(property, value);
    }

    public static void removeServiceProperty(String name, String property) throws DiscoveryException
    {
        if (find(name).m_properties.remove(property) == null)
        {
            throw new DiscoveryException("failed to find property " + property + " of service " + name);
        }
    }

    private static Service find(String name) throws DiscoveryException
    {
        checkRunning();
        Service service = s_services.get(name);
        if (service == null)
        {
            throw new DiscoveryException("failed to find service " + name);
        }
        return service;
    }

    private static void checkRunning() throws DiscoveryException
    {
        if (System.getProperty("com.lanbeto.platform.node.name") == null)
        {
            throw new DiscoveryException("the discovery service is not running");
        }
    }
}
