/*
 * Base class for administration targets whose subclasses carry a ManagementTarget annotation and
 * expose methods marked with Command, each argument marked with Parameter. register audits those
 * methods and records the class in a Factory looked up by target name with a reference count,
 * which unregister lowers. At run time execute finds the method named by commandName, checks
 * access, converts the flat name/value parameters into typed arguments (including input streams
 * built from resource data and output files in a node-local cache) and invokes it by reflection.
 * The command reports rows through setColumnNames or setColumns followed by addRow, and ends by
 * calling commandComplete or commandFailed, which send the final status, release the report and
 * close or discard streams.
 */
package com.lanbeto.platform.management;

import com.lanbeto.internal.Pinned;
import com.lanbeto.ktvm.transaction.DeadlockError;
import com.lanbeto.platform.DeleteTrigger;
import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.annotation.ByReference;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.switchadmin.CommandStatus;
import com.lanbeto.platform.switchadmin.JavaCommand;
import com.tibco.ep.dtm.management.ColumnType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Administration target. Provides utilities to parse the arguments passed to
 * the execute method and translates the result of an executed target into the
 * status (completed, failed or in-progress).
 * All target classes must derive from this class.
 */
public class Target extends JavaCommand implements DeleteTrigger
{
    private static final java.nio.charset.Charset ResultsCharset = java.nio.charset.Charset.forName("ISO-8859-1");

    /**
     * Runs when this object is deleted and removes a report that commandComplete has not already
     * released, so the AdminReport does not outlive the command that created it.
     */
    @Override
    public void uponDelete()
    {
        if (m_adminReport != null)
        {
            ManagedObject.delete(m_adminReport);
            m_adminReport = null;
        }
    }

    /*
     * Register target
     */
    static public void register(Class<?> targetClass) throws TargetError
    {
        // Throws before anything is stored if the class lacks the annotation or does not extend
        // Target.
        String targetName = getTargetName(targetClass);

        // The audit runs before the Factory lookup, so a class with unsupported or unannotated
        // parameters fails registration without creating or changing a Factory.
        audit(targetClass, targetName);

        KeyManager<Factory> keyManager = new KeyManager<>();
        KeyQuery<Factory> keyQuery = keyManager.createKeyQuery(Factory.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", targetName);
        keyQuery.defineQuery(keyFieldValueList);
        // The write-locked ByName lookup creates the Factory when absent. Registering the same
        // name twice reuses one Factory, points it at the latest class and raises its count again,
        // so each register needs a matching unregister.
        Factory factory = keyQuery.getOrCreateSingleResult(LockMode.WRITELOCK, null);
        assert factory != null;

        factory.setClass(targetClass);
        factory.incrementReferenceCount();
    }

    /*
     * Unregister target
     */
    static public boolean unregister(String targetName) {
        KeyManager<Factory> keyManager = new KeyManager<>();
        KeyQuery<Factory> keyQuery = keyManager.createKeyQuery(Factory.class, "ByName");
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add("name", targetName);
        keyQuery.defineQuery(keyFieldValueList);
        // Lookup without creation; with no Factory for the name the method returns false.
        Factory factory = keyQuery.getSingleResult(LockMode.WRITELOCK);
        if (factory != null)
        {
            // The Factory is deleted only when decrementReferenceCount returns true; otherwise it
            // stays for the remaining registrations and the call still returns true.
            if (factory.decrementReferenceCount())
            {
                ManagedObject.delete(factory);
            }
            return true;
        }
        return false;
    }

    /*
     * All target commands must call this method just before returning to
     * notify the system that their command has completed successfully.
     */
    final protected void commandComplete()
    {
        // The report bytes are read before the report object is deleted; a command that never
        // defined columns sends an empty result.
        byte[] results;
        if (m_adminReport != null)
        {
            results = m_adminReport.getReport();
            ManagedObject.delete(m_adminReport);
            m_adminReport = null;
        }
        else
        {
            results = new byte[0];
        }

        // After an earlier commandFailed the status is switched to completed and the results sent
        // directly, skipping output-file reporting; commandFailed has already emptied the output
        // map.
        if (m_commandStatus == CommandStatus.CommandFailed)
        {
            m_commandStatus = CommandStatus.CommandCompleted;
            update(m_commandStatus, results, "");
        }
        else
        {
            m_commandStatus = CommandStatus.CommandCompleted;

            // A command whose method returned while still in progress (m_async) gets an empty
            // final update, because its rows already went out one increment at a time through
            // addRow. Otherwise clearResults runs first and the whole report is sent in one
            // update.
            if (! m_async)
            {
                clearResults();
                update(m_commandStatus, results, "");
            }
            else
            {
                update(m_commandStatus, new byte[0], "");
            }

            // Output files are handed back only on this success path.
            if (m_hasOutputStreams)
            {
                processOutputParameterResults();
            }
        }

        // Input streams are closed on both branches, after the final update has been sent.
        if (m_hasInputStreams)
        {
            closeInputStreams();
        }
    }

    @Pinned
    private void closeInputStreams()
    {
        // Null entries are skipped and a failed close is ignored so one bad stream does not stop
        // the others from closing.
        for (InputStream is : m_inputStreams)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
        }
        // Clearing the list makes a second call a no-op.
        m_inputStreams.clear();
    }

    @Pinned
    private void cleanupOutputData()
    {
        // Used on failure: each output stream is closed and its cache file deleted so nothing is
        // reported. An IOException on close skips the delete for that entry and the loop moves on.
        for (OutputData outputData : m_outputData.values())
        {
            try
            {
                outputData.outputStream().close();
                java.nio.file.Files.delete(outputData.nodeFilePath());
            }
            catch (IOException e)
            {
                // Ignore
            }
        }
        m_outputData.clear();
    }

    /*
     * Call this message to fail the command.
     */
    final protected void commandFailed(String reason)
    {
        // Failure always sends empty results with the reason. The report, if any, is left in
        // place; uponDelete removes it when this object is deleted.
        m_commandStatus = CommandStatus.CommandFailed;
        byte[] results = new byte[0];
        update(m_commandStatus, results, reason);

        if (m_hasInputStreams)
        {
            closeInputStreams();
        }

        if (m_hasOutputStreams)
        {
            cleanupOutputData();
        }
    }

    /*
     * Issue a status message indicating the progress of this command
     */
    final protected void status(String message)
    {
        // Null or empty messages are dropped without sending anything.
        if (message == null || message.isEmpty())
        {
            return;
        }

        statusMessage(message);
    }

    final protected void setColumnNames(String[] names)
            throws TargetError
    {
        // A non-null report marks that a header was already set by either overload of
        // setColumnNames or by setColumns, so a command may define its columns only once.
        if (m_adminReport != null)
        {
            throw new TargetError("setColumnNames called twice");
        }

        if (names.length == 0)
        {
            throw new TargetError("zero column names provided");
        }

        m_adminReport = new AdminReport();
        m_adminReport.setHeader(names);
        // The stored count is what addRow checks each row against.
        m_numColumns = names.length;
    }

    /**
     * List form of the header setter with the same once-only and non-empty rules.
     */
    final protected void setColumnNames(List<String> names)
            throws TargetError
    {
        if (m_adminReport != null)
        {
            throw new TargetError("setColumnNames called twice");
        }

        if (names.size() == 0)
        {
            throw new TargetError("zero column names provided");
        }

        m_adminReport = new AdminReport();
        m_adminReport.setHeader(names.toArray(new String[0]));
        m_numColumns = names.size();
    }

    /**
     * This method declares no throws clause yet throws TargetError, so TargetError is an unchecked
     * exception; callers of the other setters are not forced to catch it either.
     */
    final protected void setColumns(List<String> columnNames, List<ColumnType> columnTypes)
    {
        if (m_adminReport != null)
        {
            throw new TargetError("setColumns called twice");
        }

        long numColumns = columnNames.size();
        if (numColumns == 0)
        {
            throw new TargetError("zero column names provided");
        }

        // Names and types pair up by position, so the two lists must be the same length; for
        // example two names with three types is rejected.
        if (numColumns != columnTypes.size())
        {
            throw new TargetError("mismatched number of column names types");
        }

        m_numColumns = numColumns;
        m_adminReport = new AdminReport();

        // Math.toIntExact throws ArithmeticException if the count does not fit in an int. Each
        // type is stored as its asInt code in list order, matching the name at the same index.
        int[] columnTypeValues = new int[Math.toIntExact(numColumns)];
        int index = 0;
        for (ColumnType columnType : columnTypes)
        {
            columnTypeValues[index++] = columnType.asInt();
        }
        m_adminReport.setColumns(columnNames.toArray(new String[0]), columnTypeValues);
    }

    /**
     * Requires a prior setColumnNames or setColumns call, which creates the report.
     */
    final protected void addRow(String[] values) throws TargetError
    {
        if (m_adminReport == null)
        {
            throw new TargetError("addRow called without calling setColumnNames");
        }

        // Each row must have exactly one value per column; a 2-value row against a 3-column header
        // fails with "number of values (2) does not match number of columns (3)".
        if (values.length != m_numColumns)
        {
            throw new TargetError("addRow: number of values (" + values.length +
                                    ") does not match number of columns (" +
                                    m_numColumns + ")");
        }
        m_adminReport.addRecord(values);
        // Each row is sent at once as an incremental report with the current status, so callers
        // see rows while the command is still running.
        update(m_commandStatus, m_adminReport.getIncrementalReport(), "");
    }

    /*
     * The main execution entry point for commands sent to this object.
     * Overrides the execute method in the JavaCommand class. This method
     * determines the appropriate command method (annotated with @Command) and invokes it.
     * @param parameters  arguments passed into the command
     */
    @Override
    final protected void execute(String[] parameters)
    {
        // Structured help is answered before method lookup, so it needs no Command method and no
        // access check.
        if (commandName.equals("structuredhelp"))
        {
            helpStructured(parameters);
            return;
        }

        Method method;
        Object[] args;

        try
        {
            // An unknown command is reported before access is checked; both failures, and any
            // parameter error, arrive as TargetError below.
            method = validateMethod();
            commandAccessCheck();

            // A null result with resourcesNeeded set leaves the status in progress and sends
            // nothing.
            args = processParameters(method, parameters);
            if (args == null && resourcesNeeded != null)
            {
                /*
                 * The command needs resource data that has not been supplied
                 * yet; resourcesNeeded lists it. Don't invoke the command now.
                 */
                return;
            }
        }
        catch (TargetError ex)
        {
            // Lookup, access and parameter errors fail the command without calling setAbortFlag,
            // unlike failures thrown by the command method itself.
            commandFailed(ex.getMessage());
            return;
        }

        try
        {
            // Allows command methods that are not public to be invoked.
            method.setAccessible(true);
            method.invoke(this, args);
            // A method that returned without calling commandComplete or commandFailed leaves the
            // status in progress; m_async records that so commandComplete later sends an empty
            // final update.
            if (m_commandStatus == CommandStatus.CommandInProgress)
            {
                m_async = true;
            }
        }
        catch(InvocationTargetException ex)
        {
            // Reflection wraps anything the command method throws; the unwrapped cause supplies
            // the failure text.
            String reason = "InvocationTargetException: ";
            Throwable cause = ex.getCause();
            if (cause != null)
            {
                // A DeadlockError is rethrown unwrapped, so it leaves execute instead of being
                // turned into a failed command.
                if (cause instanceof DeadlockError)
                {
                    throw (Error)cause;
                }
                // The reason is the cause's message followed by its full stack trace text.
                reason = cause.getMessage();
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                cause.printStackTrace(printWriter);
                reason += stringWriter.toString();
            }
            else
            {
                reason += ex.getMessage();
            }
            // Abort the transaction we are in
            setAbortFlag();
            // The transaction is marked for abort before the failure status is sent.
            commandFailed(reason);
        }
        catch (Exception ex)
        {
            // Remaining reflection errors, such as IllegalAccessException or wrong argument
            // counts, are printed, abort the transaction and fail the command with the exception's
            // message.
            ex.printStackTrace();
            setAbortFlag();
            commandFailed(ex.getMessage());
        }
    }

    /*
     * Returns the active security "principal" who started the active job.
     * @return the active principal name
     */
    final protected String getActivePrincipalName()
    {
        // Normalises an empty principal name to null so callers test only for null.
        String result = getCurrentPrincipalName();
        if ((result == null) || (result.length() == 0))
        {
            return null;
        }
        return result;
    }

    /**
     * Only methods declared on the runtime class itself are considered, not inherited ones; the
     * first Command method with a matching name decides, and an unknown name is not visible.
     */
    @Override
    final public boolean commandVisible(String command)
    {
        for (Method m : this.getClass().getDeclaredMethods())
        {
            if (m.getAnnotation(Command.class)!=null &&
                    m.getName().equals(command))
            {
                Command commandAnnotation = m.getAnnotation(Command.class);
                return (commandAnnotation != null && commandAnnotation.visible());
            }
        }
        return false;
    }

    @Override
    protected void disconnected()
    {
        /* do nothing */
    }

    /*****************************
     * Private methods start here
     ****************************/
    private static String getTargetName(Class<?> targetClass)
    {
        // The target name comes from the annotation, not from the class name.
        ManagementTarget adminTarget = targetClass.getAnnotation(ManagementTarget.class);
        if (adminTarget == null)
        {
            throw new TargetError("Missing ManagementTarget annotation on type " +
                                  targetClass.getName() + ". ");
        }

        if (!Target.class.isAssignableFrom(targetClass))
        {
            throw new TargetError(targetClass.getName() + " does not extend " +
                                  Target.class.getName());
        }

        return adminTarget.name();
    }

    /**
     * Same lookup as commandVisible: declared methods of the runtime class, matched by name, first
     * match wins. audit instead checks public methods including inherited ones.
     */
    private Method validateMethod()
    {
        // Find annotated command method
        for (Method m : this.getClass().getDeclaredMethods())
        {
            if (m.getAnnotation(Command.class) != null && m.getName().equals(commandName))
            {
                return m;
            }
        }

        throw new TargetError("command '" + commandName + "' not found in target '" +
                targetName + "'");
    }

    /**
     * A missing principal is passed to checkAccess as null and appears as "null" in the error
     * text.
     */
    private void commandAccessCheck()
    {
        String currentUser = getActivePrincipalName();
        if (! checkAccess(currentUser, targetName, commandName))
        {
            throw new TargetError("User \"" + currentUser + "\" does not have execute privileges for the \"" +
                                    commandName + " " + targetName + "\" command");
        }
    }

    /**
     * Returns one argument per method parameter, or null when resource data still has to be
     * supplied; resourcesNeeded is set only in that case.
     */
    private Object[] processParameters(Method method, String[] parameters)
    {
        // Get all our parameter annotations in an array with one entry per parameter
        Annotation[][] all = method.getParameterAnnotations();

        // Get our parameter types
        Class<?>[] pt = method.getParameterTypes();
        // resources collects stream values with no data supplied yet; resourcesOffset walks
        // resourceData, which holds name/content pairs.
        Object[] args = new Object[pt.length];
        ArrayList<String> resources = new ArrayList<>();
        ArrayList<OutputDataParameterWrapper> outputDataParameters = new ArrayList<>();
        int resourcesOffset = 0;

        // Build a map of the parameters
        HashMap<String, String> paramap = new HashMap<>();
        // parameters is a flat array of name/value pairs: ["name","x","count","3"] becomes
        // {name=x, count=3}; a repeated name keeps its last value.
        int pi = 0;
        while (pi < parameters.length)
        {
            paramap.put(parameters[pi++], parameters[pi++]);
        }

        // Process parameters
        boolean readingStdin = false;
        for (int i = 0; i < pt.length; i++)
        {
            Parameter pp = null;

            // Find the Parameter annotation
            for (Annotation a : all[i])
            {
                if (a.annotationType() == Parameter.class)
                {
                    pp = (Parameter)a;
                }
            }

            // Retrieve the parameter value from the map
            String name = pp.name();
            // A supplied value wins over a default, and only a required parameter with neither
            // fails. An optional parameter with no default becomes a null argument.
            String value = paramap.get(name);

            // Removing matched names lets the leftover check after the loop report unknown
            // parameters.
            if (value != null)
            {
                // We found the value. Remove it to make sure there are no
                // extra parameters
                paramap.remove(name);
            }
            else if (pp.defaultValue().provided())
            {
                // We didn't find the parameter. Use a default value if we have one
                value = pp.defaultValue().value();
            }
            else if (pp.required())
            {
                // We didn't find the parameter, no default and it is required. Error
                throw new TargetError("required parameter --" + pp.name() + " missing");
            }

            // Fill in the method's parameter value
            Class type = pt[i];

            try
            {
                if (value == null)
                {
                    args[i] = null;  // Not provided, no default
                    continue; // does not need more processing.
                }

                // Only boxed and reference types are converted; the chain must stay in step with
                // the list of supported types in audit.
                if (type == String.class)
                {
                    args[i] = value;
                }
                else if (type.isEnum())
                {
                    args[i] = Enum.valueOf(type, value);
                }
                else if (type == Boolean.class)
                {
                    // Only "true" or "false", in any case, are accepted; "yes" throws
                    // IllegalArgumentException, turned into a TargetError below.
                    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
                    {
                        throw new IllegalArgumentException("Not a valid boolean value. Supported values are 'true' and 'false'.");
                    }
                    args[i] = Boolean.valueOf(value);
                }
                else if (type == Character.class)
                {
                    // Only the first character is used; "abc" gives 'a'.
                    args[i] = value.charAt(0);
                }
                else if (type == Integer.class)
                {
                    args[i] = Integer.parseInt(value);
                }
                else if (type == Byte.class)
                {
                    args[i] = Byte.parseByte(value);
                }
                else if (type == Short.class)
                {
                    args[i] = Short.parseShort(value);
                }
                else if (type == Long.class)
                {
                    args[i] = Long.parseLong(value);
                }
                else if (type == Float.class)
                {
                    args[i] = Float.parseFloat(value);
                }
                else if (type == InputStream.class || type == InputData.class)
                {
                    // Input stream data can only be read once
                    m_hasInputStreams = true;
                    // A value of "-" means standard input, which a command may name for only one
                    // parameter.
                    if (value.equals("-"))
                    {
                        if (readingStdin)
                        {
                            throw new TargetError("Reading stdin more than once is not supported");
                        }
                        readingStdin = true;
                    }

                    // Populate the stream from the supplied resource data
                    if (resourceData.length > 0)
                    {
                        // Each stream parameter takes the next pair: resourceData[offset] is the
                        // resource name and resourceData[offset + 1] its data, so with two stream
                        // parameters the first uses indexes 0 and 1 and the second 2 and 3.
                        assert resourceData.length > resourcesOffset + 1 :
                                    resourceData.length + ":" + resourcesOffset;

                        String currentResourceData = resourceData[resourcesOffset + 1];

                        /*
                         * The resource data is either the content itself or
                         * refers to a file holding the content.
                         */
                        InputStream is;
                        // The data is either the content itself, turned into UTF-8 bytes, or a
                        // reference to a file that is opened here.
                        if (! isResourceInFile(currentResourceData))
                        {
                            is = new ByteArrayInputStream(currentResourceData.getBytes(StandardCharsets.UTF_8));
                        }
                        else
                        {
                            String resourceFile = getResourceFilePath(currentResourceData);
                            try
                            {
                                is = new FileInputStream(resourceFile);
                            }
                            catch (IOException e)
                            {
                                throw new TargetError("Unable access the data for " + resourceData[resourcesOffset]
                                        + "in file " + resourceFile + ": " + e.getMessage());
                            }
                        }
                        if (type == InputData.class)
                        {
                            // InputData gets the last path component of the parameter value as its
                            // file name.
                            args[i] = new InputData(getResourceFileName(value), is);
                        }
                        else
                        {
                            args[i] = is;
                        }
                        // The stream is kept so commandComplete or commandFailed can close it.
                        m_inputStreams.add(is);
                        resourcesOffset += 2;
                    }
                    else
                    {
                        // Without resource data the value is recorded as needed and the argument
                        // stays null; once the loop ends the method returns null instead of args.
                        resources.add(value);
                    }
                }
                else if (type == OutputData.class)
                {
                    // Output parameters are only recorded here; their cache files are created
                    // after every parameter has been checked.
                    m_hasOutputStreams = true;
                    outputDataParameters.add(new OutputDataParameterWrapper(i, value));
                }
                else
                {
                    // audit admits no other type, so anything reaching here is parsed as Double.
                    assert type == Double.class : type;
                    args[i] = Double.parseDouble(value);
                }
            }
            catch (java.lang.NumberFormatException ex)
            {
                // NumberFormatException extends IllegalArgumentException, so this catch must come
                // first to give numeric values their own message; "12x" for an Integer yields
                // "Invalid numeric format '12x'".
                throw new TargetError("Invalid numeric format '" + value + "' for parameter '" + name+"': "+ex.getMessage());
            }
            catch (java.lang.IllegalArgumentException ex)
            {
                // Enum.valueOf throws IllegalArgumentException for an unknown name, and the
                // message then lists the allowed constants.
                if (type.isEnum())
                {
                    throw new TargetError("Illegal argument '" + value + "' for parameter '" + name+"': Must be one of " + Arrays.asList(type.getEnumConstants()));
                }
                throw new TargetError("Illegal argument '" + value + "' for parameter '" + name+"': "+ex.getMessage());
            }
        }

        // See if there are spare parameters left
        if (!paramap.isEmpty())
        {
            // Any name not consumed by a method parameter is an error, listed with its value.
            throw new TargetError("invalid parameter(s): " + paramap.toString());
        }

        // The resource check comes before output processing, so no cache files are created for a
        // call that will be repeated once the data arrives.
        if (resources.size() > 0)
        {
            resourcesNeeded = resources.toArray(new String[resources.size()]);
            return null;
        }

        if (outputDataParameters.size() != 0)
        {
            args = processOutputParameters(outputDataParameters, args);
        }

        return args;
    }

    /*
     * Performs any needed audits on the administration target or command 
     * functions. Throws an exception if any issues with the code are found.
     * @throws TargetError
     */
    static private void audit(Class<?> targetClass, String targetName)
            throws TargetError
    {
        // Problems are accumulated into one message so a single registration attempt reports every
        // bad parameter at once.
        String error = "";

        // Find annotated command methods
        for (Method m : targetClass.getMethods())
        {
            // getMethods covers public methods, inherited ones included.
            if (m.getAnnotation(Command.class)!=null)
            {

                // Get all our parameter annotations in an array with one entry per parameter
                Annotation[][] all = m.getParameterAnnotations();

                // Get our parameter types
                Class<?>[] pt = m.getParameterTypes();

                for (int i=0; i<pt.length; i++)
                {
                    Parameter pp = null;

                    Class<?> type = pt[i];

                    // Allowed types match the conversion chain in processParameters; adding a type
                    // means changing both places.
                    if (type != String.class &&
                        !type.isEnum() &&
                        type != Boolean.class &&
                        type != Character.class &&
                        type != Integer.class &&
                        type != Byte.class &&
                        type != Short.class &&
                        type != Long.class &&
                        type != Float.class &&
                        type != Double.class &&
                        type != InputStream.class &&
                        type != InputData.class &&
                        type != OutputData.class)
                    {
                        error += "Unsupported parameter type " + type.getName() +
                                " in method " + m.getName() + ". ";
                    }

                    // Find the Parameter annotation
                    for (Annotation a: all[i])
                    {
                        if (a.annotationType() == Parameter.class)
                        {
                            pp = (Parameter)a;
                        }
                    }

                    // Every parameter needs @Parameter, since processParameters reads its name
                    // without checking for null.
                    if (pp == null)
                    {
                        error += "Missing @Parameter annotation on parameter of type " +
                                  type.getName() + " in method " + m.getName() + ". ";
                    }
                }
            }
        }

        if (!error.isEmpty())
        {
            throw new TargetError("Admin target " + targetName + " failed audit: " +
                                   error);
        }
    }

    /**
     * This function takes a resource file path (which can be a typical Linux/Windows path),
     * and returns the text after the last slash (e.g. "data/datafile.csv" returns "datafile.csv").
     */
    private String getResourceFileName(String resourcePath)
    {
        // Both separators are checked and the later one wins: "dir\\sub/file.txt" has its last
        // slash at index 7 and yields "file.txt". A name without a separator is returned whole,
        // and one ending in a separator yields an empty string.
        char WindowsSeparator = '\\';
        char UnixSeparator = '/';

        int lastUnixPos = resourcePath.lastIndexOf(UnixSeparator);
        int lastWindowsPos = resourcePath.lastIndexOf(WindowsSeparator);
        int lastPos = Integer.max(lastUnixPos, lastWindowsPos);
        String fileName = resourcePath;
        if (lastPos >= 0)
        {
            assert resourcePath.length() > lastPos;
            fileName = resourcePath.substring(lastPos + 1);
        }
        return fileName;
    }

    /**
     * Remembers which argument slot an OutputData fills and the name the caller gave it, until the
     * file is created.
     */
    private static class OutputDataParameterWrapper
    {
        final int m_argIndex;
        final String m_outputFileName;

        OutputDataParameterWrapper(int argIndex, String outputFileName)
        {
            m_argIndex = argIndex;
            m_outputFileName = outputFileName;
        }
    }

    /**
     * Creates a node-local file in the administration file cache for each
     * OutputData parameter and places the resulting OutputData in args.
     * The files are reported to the caller when the command completes.
     */
    private Object[] processOutputParameters(ArrayList<OutputDataParameterWrapper> outputParameters, Object[] args)
    {
        // Takes the recorded output parameters and fills their slots in args, which is returned.
        assert outputParameters.size() < args.length;
        for (OutputDataParameterWrapper parameterWrapper : outputParameters)
        {
            // The map is keyed by the name as supplied, so the same destination twice in one
            // command is rejected.
            if (m_outputData.containsKey(parameterWrapper.m_outputFileName))
            {
                throw new TargetError("Output file name '" +
                        parameterWrapper.m_outputFileName + "' may not used more than once per command");
            }

            // The cache path is relative to the process working directory; mkdir creates only its
            // last level.
            File requestFileDirectory = new File("system/administration-file-cache");
            if (!requestFileDirectory.exists())
            {
                requestFileDirectory.mkdir();
            }
            assert requestFileDirectory.isDirectory();

            // Only the last path component is used, so the cache file sits directly in the cache
            // directory.
            String outputFileName = getResourceFileName(parameterWrapper.m_outputFileName);
            java.nio.file.Path localOutputFilePath = java.nio.file.Paths.get("system/administration-file-cache",
                    outputFileName);

            File localOutputFile = localOutputFilePath.toFile();
            // An existing entry of that name that is not a regular file, such as a directory, is
            // rejected.
            if (localOutputFile.exists() && ! localOutputFile.isFile())
            {
                throw new TargetError("'" + parameterWrapper.m_outputFileName + "' is an invalid file name");
            }

            // Pick a file name not already present in the cache
            while (localOutputFile.exists())
            {
                // On a clash "-1" is appended until the name is free: with out.csv present the
                // file becomes out.csv-1, then out.csv-1-1.
                outputFileName += "-1";
                localOutputFilePath = java.nio.file.Paths.get("system/administration-file-cache",
                        outputFileName);
                localOutputFile = localOutputFilePath.toFile();
            }

            OutputData outputData;
            try
            {
                // CREATE_NEW fails if the file appeared after the existence check; that
                // IOException becomes a TargetError.
                outputData = new OutputData(parameterWrapper.m_outputFileName,  localOutputFilePath,
                        java.nio.file.Files.newOutputStream(localOutputFilePath,
                            java.nio.file.StandardOpenOption.CREATE_NEW));
                assert outputData.outputStream() != null;
            }
            catch (IOException ex)
            {
                throw new TargetError("Error creating node temporary file for " +
                        parameterWrapper.m_outputFileName + ": " + ex.getMessage());
            }

            assert parameterWrapper.m_argIndex < args.length;
            args[parameterWrapper.m_argIndex] = outputData;
            // The entry is what later reporting and failure cleanup iterate over.
            m_outputData.put(parameterWrapper.m_outputFileName, outputData);
        }
        return args;
    }

    @Pinned
    private void processOutputParameterResults()
    {
        // Each file is registered with addOutputFile as a destination name paired with its local
        // path, then flushed and closed; close errors are ignored and the map is not cleared here.
        for (OutputData outputData : m_outputData.values())
        {
            addOutputFile(outputData.destination(), outputData.nodeFilePath().toFile().toString());

            try
            {
                outputData.outputStream().flush();
                outputData.outputStream().close();
            }
            catch (IOException e)
            {
                // Do nothing.
            }
        }
    }

    /**
     * Help text, when present, goes out as a status message before the command completes.
     */
    private void helpStructured(String[] parameters)
    {
        TargetHelp targetHelp = new TargetHelp(targetName, getClass(), parameters);
        String help = targetHelp.structuredHelp();
        if (help != null)
        {
            status(help);
        }

        commandComplete();
    }

    /**************************
     * Private data goes here
     *************************/

    private AdminReport m_adminReport = null;
    /**
     * Starts in progress; execute compares against this value to detect commands still running
     * when their method returns.
     */
    private CommandStatus m_commandStatus = CommandStatus.CommandInProgress;
    private long m_numColumns = 0;
    private boolean m_async = false; /* Was the command still in progress when its method returned? */

    /*
     * Optimization flag to avoid looping through all the input and output
     * streams during command completion in the common case when no
     * streams are detected in the arguments.
     */
    private boolean m_hasInputStreams = false;
    /**
     * Set when any OutputData parameter was seen; gates reporting on success and cleanup on
     * failure.
     */
    private boolean m_hasOutputStreams = false;

    /*
     * Keep references to the streams so that they can be closed when the
     * command completes or fails.
     */
    @ByReference
    private final ArrayList<InputStream> m_inputStreams = new ArrayList<>();

    /**
     * Keyed by the caller-supplied destination name, which duplicate detection relies on.
     */
    @ByReference
    private final HashMap<String, OutputData> m_outputData = new HashMap<>();
}
