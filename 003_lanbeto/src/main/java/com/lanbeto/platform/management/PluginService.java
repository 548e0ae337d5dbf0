/*
 * Exposes command execution as a JMX DynamicMBean. It describes itself as an open MBean with two
 * read-only attributes, Targets and Node Name, and one "execute" operation taking a command, a
 * target and a single parameter string. invoke() splits that string into command and global
 * parameter arrays with PluginUtils and hands everything to PluginUtils.executePluginCommand.
 * getAttribute serves the node name from a system property, and the target list from the native
 * plugin service inside a transaction. Attempts to write attributes are only logged.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.Transaction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.SimpleType;

//
// Javax.management interface for the PluginService service
//
class PluginService implements DynamicMBean
{
    //
    // Constructor
    //
    public PluginService()
    {
        m_logger = Logger.getLogger("");
    }

    //
    // getObjectName
    //
    public ObjectName getObjectName()
    {
        try
        {
            // Produces the name "com.lanbeto.platform.management:type=Management".
            return new ObjectName(
              MyDomainName, "type", MyType);
        }
        catch (MalformedObjectNameException ex)
        {
            // Callers get null instead of an exception when the name cannot be built.
            m_logger.log(Level.WARNING, "Failed to create ObjectName", ex);
            return null;
        }
    }

    //
    // getMBeanInfo
    //
    @Override
    public MBeanInfo getMBeanInfo()
    {
        // Either helper returns null if building its part of the description fails.
        OpenMBeanAttributeInfo[] alist = getAttributeInfo();
        OpenMBeanOperationInfo[] olist = getOperationInfo();

        // The nulls mean the MBean declares no constructors and no notifications.
        return new OpenMBeanInfoSupport(
            getClass().getName(),
            MyDescription,
            alist,
            null,
            olist,
            null);
    }

    //
    // getOperationInfo
    //
    private OpenMBeanOperationInfo[] getOperationInfo()
    {
        OpenMBeanOperationInfo info = getExecuteOperationInfo();
        // Only the single "execute" operation is advertised.
        OpenMBeanOperationInfo[] result = new OpenMBeanOperationInfo[1];
        result[0] = info;
        return result;
    }

    //
    // getExecuteOperationInfo
    //
    private OpenMBeanOperationInfo getExecuteOperationInfo()
    {
        final OpenMBeanParameterInfo[] params =
            new OpenMBeanParameterInfo[3];
        OpenMBeanParameterInfoSupport p1;
        OpenMBeanParameterInfoSupport p2;
        OpenMBeanParameterInfoSupport p3;
        ArrayType rettype;
        try
        {
            p1 = new OpenMBeanParameterInfoSupport(
                "command",
                "The command to execute",
                SimpleType.STRING);
            p2 = new OpenMBeanParameterInfoSupport(
                "target",
                "The command target",
                SimpleType.STRING);
            // The parameters are declared as one string rather than an array; invoke() splits it
            // with PluginUtils.parseParameters.
            p3 = new OpenMBeanParameterInfoSupport(
                "parameters",
                "The command parameters",
                SimpleType.STRING);
            params[0] = p1;
            params[1] = p2;
            params[2] = p3;
            // Declares a one-dimensional String array as the result type of "execute".
            rettype =  new ArrayType(1, SimpleType.STRING);
        }
        catch (IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }

        // Return the operation info object
        return new OpenMBeanOperationInfoSupport(
            "execute",
            "Execute an administration command",
            params,
            rettype,
            MBeanOperationInfo.ACTION);
    }

    //
    // invoke
    //
    public Object invoke(
            String actionName,
            Object[] params,
            String[] signature)
    {
        // Sanity check
        if (params.length < 2)
        {
            // This only logs; execution continues, and AdminServiceUtils.checkParameters is called
            // next.
            m_logger.severe("invoke() did not get required parameters");
        }

        // Check the parameters
        AdminServiceUtils.checkParameters(params);

        // Get the command out of the parameter list
        // and start the command
        String command = (String)params[0];
        // Both the command and the target are cast to String, so a non-string argument fails with
        // ClassCastException.
        String target = (String)params[1];

        // get parameters (if any), and convert to to String[] array
        String[] parameters = null;
        String[] globalParameters = null;
        // With only two arguments, both parameter arrays stay null when passed on.
        if (params.length > 2)
        {
            String pstr = (String)params[2];
            // The first array returned is used as the command parameters and the second as the
            // global parameters.
            String[][] allParameters =
                PluginUtils.parseParameters(pstr);

            // This check only runs when assertions are enabled.
            assert(allParameters.length == 2);
            parameters = allParameters[0];
            globalParameters = allParameters[1];
        }

        PluginUtils utils = new PluginUtils();
        return utils.executePluginCommand(
          command, target, globalParameters, parameters);
    }

    //
    // getAttributeInfo
    //
    private OpenMBeanAttributeInfo[] getAttributeInfo()
    {
        final OpenMBeanAttributeInfo[] info =
            new OpenMBeanAttributeInfo[2];
        OpenMBeanAttributeInfoSupport targetsAttr;
        OpenMBeanAttributeInfoSupport nodeNameAttr;
        try
        {
            // Each attribute is readable, not writable and not an "is" getter.
            targetsAttr = new OpenMBeanAttributeInfoSupport(
                TargetsAttributeName,
                TargetsAttributeDescription,
                new ArrayType(1, SimpleType.STRING),
                true,
                false,
                false);
            nodeNameAttr = new OpenMBeanAttributeInfoSupport(
                NodeNameAttributeName,
                NodeNameAttributeDescription,
                SimpleType.STRING,
                true,
                false,
                false);
        }
        catch (OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        info[0] = targetsAttr;
        info[1] = nodeNameAttr;

        // Return the option info
        return info;
    }

    //
    // set/getAttribute
    //
    public Object getAttribute(String attribute)
    {
        if (attribute.equals(NodeNameAttributeName))
        {
            // Returns null if the node-name system property is not set.
            return System.getProperty("com.lanbeto.platform.node.name");
        }

        // Unknown names return null rather than throwing, so getAttributes lists them with null
        // values.
        if (!attribute.equals(TargetsAttributeName))
        {
            m_logger.warning("Unknown attribute requested: " + attribute);
            return null;
        }

        assert(attribute.equals(TargetsAttributeName)) : attribute;

        // Use a transaction to get the value of the current status
        // and return the result
        return new Transaction("getTargetList")
        {
            // Asks the native plugin service for the current target list and keeps it in the
            // anonymous object's field.
            protected void run()
            {
                com.lanbeto.platform.switchadmin.PluginService ps =
                    new com.lanbeto.platform.switchadmin.PluginService();
                OutParameter<String[]> result = new OutParameter<String[]>();
                ps.getTargetList(result);
                m_targetList = result.getValue();
            }
            // Executes the transaction and then returns the field that run() filled. It can be
            // called because it is invoked directly on the anonymous creation expression.
            String[] getTargetList()
            {
                execute();
                return m_targetList;
            }
            private String[] m_targetList;
        }.getTargetList();
    }
    /**
     * The value is ignored and no exception is raised; the attribute keeps its value.
     */
    public void setAttribute(Attribute attribute)
    {
        m_logger.warning("Illegal request to set attribute [" +
                attribute + "] received.");
    }

    //
    // setAttributes
    //
    public AttributeList setAttributes(AttributeList attributes)
    {
        m_logger.warning("Illegal request to set attributes [" +
            attributes + "] received.");
        // Returns null rather than a list of the attributes that were set.
        return null;
    }

    //
    // getAttributes
    //
    public AttributeList getAttributes(String[] attributes)
    {
        AttributeList result = new AttributeList();
        for (String a: attributes)
        {
            // Every requested name gets an entry. Each "Targets" request runs its own transaction.
            result.add(new Attribute(a, getAttribute(a)));
        }
        return result;
    }

    //
    // Member variables
    //
    private static final String MyDomainName =
        "com.lanbeto.platform.management";
    private static final String MyType =
        "Management";
    private static final String MyDescription =
        "This MBean is used to run management commands on a node.";
    /**
     * Attribute names must match exactly, including the space in "Node Name".
     */
    private static final String TargetsAttributeName =
        "Targets";
    private static final String TargetsAttributeDescription =
        "The list of execute command targets";
    private static final String NodeNameAttributeName =
        "Node Name";
    private static final String NodeNameAttributeDescription =
        "The name of the node";
    private final Logger m_logger;
}
