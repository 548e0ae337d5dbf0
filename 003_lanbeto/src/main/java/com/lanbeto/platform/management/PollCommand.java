/*
 * Polls a plugin command by its id inside a transaction. run() authenticates the subject of the
 * current access-control context and calls executePoll on the native plugin service. It records
 * the completion status and keeps the result bytes in resultData for error, completed and running
 * outcomes. For a resource-data request it only logs a warning and sets no result.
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
class PollCommand extends Transaction
{
    //
    // Constructor
    //
    PollCommand(String commandId)
    {
        m_commandId = commandId;
        m_logger = Logger.getLogger("");
    }

    //
    // run
    //
    @Override
    protected void run()
    {
        // Authenticate the user
        AccessControlContext acc = AccessController.getContext();
        // The subject is passed straight to the wrapper, which reads its first principal and first
        // public credential.
        Subject subject = Subject.getSubject(acc);
        DTMAdminAuthenticatorWrapper authWrapper =
            new DTMAdminAuthenticatorWrapper(subject);
        authWrapper.authenticate();

        // Invoke the poll routine
        com.lanbeto.platform.switchadmin.PluginService ps =
            new com.lanbeto.platform.switchadmin.PluginService();
        OutParameter<byte[]> results = new OutParameter<byte[]>();
        OutParameter<Integer> exitStatus = new OutParameter<Integer>();
        m_logger.fine("executing poll command ...");
        // The status is stored for the caller; the exitStatus filled here is not read in run().
        completionStatus = ps.executePoll(
            m_commandId,
            exitStatus,
            results);

        // Look at the completion status.
        switch(completionStatus)
        {
        case PluginNeedResourceData:
            m_logger.warning("Poll for commandId [" +
                m_commandId + "] requested resource data!");
            break;
        case PluginError:
            // The error bytes are decoded as ISO-8859-1 only for the log and are stored undecoded.
            byte[] msg = results.getValue();
            m_logger.warning("Poll for commandId [" +
                m_commandId + "] got error [" +
                new String(msg, ResultUtils.ResultsCharset) + "]");
            resultData = msg;
            break;
        // Completed and running polls are handled alike; callers tell them apart by
        // completionStatus.
        case PluginCompleted: // fall-through
        case PluginRunning:
            resultData = results.getValue();
            break;
        }

        // Clean up
        m_logger.fine("PollCommand cleaning up ...");
        m_logger.fine("PollCommand all done");
    }

    // Completion status and result of the poll
    byte[] resultData;
    /**
     * Assigned on every run, whatever the outcome.
     */
    PluginCompletionStatus completionStatus;

    //
    // Member variables
    //
    private final String m_commandId;
    private final Logger m_logger;
}
