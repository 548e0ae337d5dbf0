package com.lanbeto.platform.management;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.NativeRuntime;
import com.lanbeto.platform.switchadmin.JavaCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Logger;

//
// Class that handles the action of generating a new instance to deal with
// the given command on the given target.
//
class Factory extends JavaCommandFactory
{
    Factory(
            String name)
    {
        // Call the base class constructor
        super(name);
    }

    //
    // setClass
    //
    void setClass(
            Class<?> targetClass)
    {
        // Save the classname (validate it if we already have a class)
        if (m_className != null) {
            // A factory is bound to one class name. A later call with a different class only trips
            // the assertion, when assertions are enabled, and the first name is kept.
            assert(m_className.equals(targetClass.getName()));
        } else {
            m_className = targetClass.getName();
        }

        // Update our publicly visible flag based on the class's annotation
        setPublicVisibility(targetClass);
    }

    //
    // createCommand
    //
    @Override
    protected Target createCommand(String commandName)
    throws OperationFailed
    {
        // Get the class object
        Class<?> targetClass;

        // Load the target class
        try
        {
            // Only the class name is stored, so the class is looked up by name on every call.
            targetClass = Class.forName(m_className);
        }
        catch (ClassNotFoundException ex)
        {
            // "should never happen"
            String message =
                "ClassNotFoundException in Factory::createCommand for class " +
                m_className;
            Logger logger = Logger.getLogger("");
            logger.warning(message);
            throw new OperationFailed(message);
        }

        // instantiate the class (using the default constructor)
        try
        {
            Constructor<?> c = targetClass.getDeclaredConstructor();
            // Needed so that a non-public no-argument constructor can still be used.
            c.setAccessible(true);
            return (Target)c.newInstance();
        }
        catch (InvocationTargetException ex)
        {
            // The constructor's own exception is reported with its full stack trace. The wrapper's
            // message is used only when there is no cause.
            Throwable t = ex.getCause();
            OperationFailed of = new OperationFailed();
            of.reason = "InvocationTargetException: ";
            if (t != null)
            {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                t.printStackTrace(printWriter);
                of.reason += stringWriter.toString();
            }
            else
            {
                of.reason = of.reason + ex.getMessage();
            }
            throw of;
        }
        catch (Exception ex)
        {
            // This covers the other reflection failures: no no-argument constructor, an abstract
            // class, or an instance that is not a Target (ClassCastException).
            OperationFailed of = new OperationFailed();
            of.reason = "Exception: " + ex.getMessage();
            throw of;
        }
    }

    //
    // deleteCommand
    //
    @Override
    protected void deleteCommand(InOutParameter<com.lanbeto.platform.switchadmin.Command> command)
    {
        // The value is the Target that createCommand returned; it is deleted as a managed object.
        Target target = (Target)command.getValue();
        ManagedObject.delete(target);
    }

    //
    // audit
    //
    @Override
    protected void audit()
    throws OperationFailed
    {
        // Find the class definition
        assert(m_className != null);
        Class<?> targetClass;

        try
        {
            targetClass = Class.forName(m_className);
        }
        catch (ClassNotFoundException ex)
        {
            // "should never happen"
            String message =
                "ClassNotFoundException in Factory::audit() for class [" +
                m_className + "]";
            Logger logger = Logger.getLogger("");
            logger.warning(message);
            throw new OperationFailed(message);
        }

        // Get the annotation
        ManagementTarget targetAnnotation =
            targetClass.getAnnotation(ManagementTarget.class);
        if (targetAnnotation == null)
        {
            String message =
                "management target annotation not found for class [" +
                m_className + "]";
            Logger logger = Logger.getLogger("");
            logger.warning(message);
            throw new OperationFailed(message);
        }

        // Each command method without access control adds one sentence to the message, so a single
        // OperationFailed lists all of them.
        int failcount = 0;
        StringBuilder errors = new StringBuilder();

        // Verify that all command methods have Access Control
        for (Method m: targetClass.getDeclaredMethods())
        {
            if (m.isSynthetic())
            {
                // this is a work-around to ignore synthetic like generated
                // methods for inner/nested classes. May not be future proof.
                continue;
            }
            if (null == m.getAnnotation(Command.class))
            {
                // don't care about ManagementTarget class methods that are NOT
                // ManagementOperation
                continue;
            }
            // Access control is looked up by the annotation's target name and the method name, not
            // by the Java class name.
            boolean hasAccessControl = hasAccessControl(targetAnnotation.name(), m.getName());
            if (!hasAccessControl)
            {
                // record the operation that lacks access control rules
                final String message = MessageFormat.format(
                    "Administrative operation [{0}] for target [{1}] does not have any access control rules defined.  ",
                    m.getName(), name);
                errors.append(message);
                ++failcount;
            }
        }
        // abort process only after having found all errors
        if (failcount > 0)
        {
            final OperationFailed ex = new OperationFailed(errors.toString());
            ex.reason = errors.toString();
            throw ex;
        }
    }

    //
    // incrementReferenceCount
    //
    void incrementReferenceCount()
    {
        // Every increment also makes this factory the preferred dispatch target again.
        m_referenceCount++;

        // Set this factory as the preferred dispatch target
        NativeRuntime.setPreferredDispatch(this);
    }

    //
    // decrementReferenceCount
    //
    boolean decrementReferenceCount()
    {
        // Returns true only when the count reaches exactly zero. A further decrement makes it
        // negative and returns false.
        m_referenceCount--;
        if (m_referenceCount == 0) {
            return true;
        }

        return false;
    }

    //
    // setPublicVisibility
    //
    private void setPublicVisibility(
            Class<?> targetClass)
    {
        // Get the annotation
        ManagementTarget a =
            targetClass.getAnnotation(ManagementTarget.class);
        if (a != null) {
            // Without the annotation the previous value is kept, which is true unless it was
            // changed earlier.
            m_visible = a.visible();
        }
    }

    //
    // visible
    //
    @Override
    protected boolean visible()
    {
        return m_visible;
    }

    //
    // structuredHelp
    //
    @Override
    protected String structuredHelp(
            int helpVersion)
    {
        // Using the class name, get the target class object
        Class<?> targetClass;
        try
        {
            targetClass = Class.forName(m_className);
        }
        catch (ClassNotFoundException ex)
        {
            String message =
                "ClassNotFoundException in Factory::structuredHelp for class " +
                m_className;
            Logger logger = Logger.getLogger("");
            logger.warning(message);
            // A missing class is logged and produces empty help instead of an exception.
            return "";
        }

        // Create a parameter list that includes the version parameter
        // that allows us to version compatibility
        String[] parameters = {"version", String.valueOf(helpVersion)};

        // Create a target help object
        TargetHelp th = new TargetHelp(
            name,
            targetClass,
            parameters);

        // And return the help
        return th.structuredHelp();
    }

    //
    // Member variables
    //
    private String      m_className      = null;
    private boolean     m_visible        = true;
    /**
     * Incremented and decremented by the reference count methods; zero is the point at which
     * decrementReferenceCount returns true.
     */
    private long        m_referenceCount = 0;
}
