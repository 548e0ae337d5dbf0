/*
 * Runs one administration command against a target inside a transaction, on behalf of the JAAS
 * subject bound to the current access-control context. run() requires a subject and authenticates
 * it through DTMAdminAuthenticatorWrapper. It then passes the command, target, both parameter
 * lists and the resource list to the native plugin service. The completion status and result bytes
 * are left in package-visible fields for the caller to read after execute(). commandId is filled
 * in only when the service reports the command as still running.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.switchadmin.PluginCompletionStatus;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.logging.Logger;

import javax.security.auth.Subject;

//
// Extend Transaction to run the job within a transaction
//
class PluginCommand extends Transaction
{
    //
    // Constructor
    //
    PluginCommand(
            String command,
            String target,
            String[] globalParameters,
            String[] parameters)
    {
        m_command = command;
        m_target = target;
        m_globalParameters = globalParameters;
        m_parameters = parameters;
        m_logger = Logger.getLogger("");
    }

    //
    // run
    //
    @Override
    protected void run()
    {
        // Get the subject from its' stored thread context
        AccessControlContext acc = AccessController.getContext();
        // Subject.getSubject returns null when the current context carries no subject, for example
        // when the call was not made under Subject.doAs.
        Subject subject = Subject.getSubject(acc);

        // check credentials
        if (subject == null)
        {
            // Thrown before any authentication or command work happens.
            throw new SecurityException(
              "Node credentials must be specified when connecting to the JMX server." +
              " Connect to the JMX server using remote monitoring.");
        }

        // Authenticate the subject's credentials
        DTMAdminAuthenticatorWrapper authWrapper =
            new DTMAdminAuthenticatorWrapper(subject);

        // This will throw a security exception if something is wrong
        authWrapper.authenticate();

        // Build the read results parameters
        String[] resources = resourceList;
        // A null resourceList is replaced by an empty array, so the service always receives an
        // array.
        if (resources == null)
        {
            resources = new String[0];
        }
        // These out parameters are filled by executeRequest. resourcesNeeded and exitStatus are
        // not read afterwards in run().
        OutParameter<String[]> resourcesNeeded = new OutParameter<String[]>();
        OutParameter<byte[]> results = new OutParameter<byte[]>();
        OutParameter<String> id = new OutParameter<String>();
        OutParameter<Integer> exitStatus = new OutParameter<Integer>();

        // Invoke the command
        m_logger.fine("executing command [" +
            m_command + "] target [" +
            m_target + "] ...");
        com.lanbeto.platform.switchadmin.PluginService ps =
            new com.lanbeto.platform.switchadmin.PluginService();
        completionStatus = ps.executeRequest(
            m_target,
            m_command,
            m_globalParameters,
            m_parameters,
            resources,
            resourcesNeeded,
            id,
            exitStatus,
            results);

        // Handle the outcome
        switch (completionStatus)
        {
        // Requests for resource data are not served. The warning text itself, encoded with the
        // platform default charset, becomes the result.
        case PluginNeedResourceData:
            String msg = "Unsupported request for resource data from Command [" +
                m_command + "] target [" + m_target + "]";
            m_logger.warning(msg);
            resultData = msg.getBytes();
            break;

        // The error text is decoded with ResultUtils.ResultsCharset (ISO-8859-1) only for logging;
        // the raw bytes are kept as the result.
        case PluginError:
            m_logger.warning("Command [" + m_command +
                "] target [" + m_target +
                "] failed: " + new String(
                    results.getValue(),
                    ResultUtils.ResultsCharset));
            resultData = results.getValue();
            break;

        case PluginCompleted:
            m_logger.fine("Command [" + m_command +
                "] target [" + m_target +
                "] succeeded");
            resultData = results.getValue();
            break;

        // A command that is still running keeps its id and any partial result, and nothing is
        // logged.
        case PluginRunning:
            commandId = id.getValue();
            resultData = results.getValue();
            break;

        }

        // Clean up
        m_logger.fine("PluginCommand cleaning up ...");
        m_logger.fine("PluginCommand all done");
    }

    // Outcome of the command
    String commandId;
    /**
     * Read by run(), so it must be set before execute() if resources are to be supplied.
     */
    String[] resourceList;
    PluginCompletionStatus completionStatus;
    /**
     * Stays null for any completion status not handled by the switch.
     */
    byte[] resultData;

    //
    // Member variables
    //
    private final String m_command;
    private final String m_target;
    private final String[] m_parameters;
    private final String[] m_globalParameters;
    private final Logger m_logger;
}
