// Stand-in for the engine's base of administration commands written in Java: the engine sets the
// command/target names and resource data, calls execute, and collects what update() reports.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;

import java.io.ByteArrayOutputStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.security.auth.Subject;

public abstract class JavaCommand extends Command
{
    /** Prefix the engine gives resource data it has spooled to a file. */
    public static final String ResourceFilePrefix = "file:";

    protected String commandName;
    protected String targetName;
    protected String[] resourceData = new String[0];
    protected String[] resourcesNeeded;

    // What the command reported, read by the engine's plugin service
    CommandStatus status = CommandStatus.CommandInProgress;
    final ByteArrayOutputStream results = new ByteArrayOutputStream();
    String reason = "";
    boolean aborted;
    String principal;
    final List<String> statusMessages = new ArrayList<>();
    final List<String[]> outputFiles = new ArrayList<>();

    protected abstract void execute(String[] parameters);

    public boolean commandVisible(String command)
    {
        return true;
    }

    protected void disconnected()
    {
    }

    protected final synchronized void update(CommandStatus commandStatus, byte[] data, String failure)
    {
        status = commandStatus;
        results.write(data, 0, data.length);
        reason = failure == null ? "" : failure;
    }

    protected final synchronized void clearResults()
    {
        results.reset();
    }

    protected final synchronized void statusMessage(String message)
    {
        statusMessages.add(message);
        Logger.getLogger("").fine("[" + targetName + " " + commandName + "] " + message);
    }

    // Status messages not yet handed to the client, as text lines
    synchronized byte[] takeStatus()
    {
        StringBuilder sb = new StringBuilder();
        for (String m : statusMessages)
        {
            sb.append(m).append(m.endsWith("\n") ? "" : "\n");
        }
        statusMessages.clear();
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    protected final void setAbortFlag()
    {
        aborted = true;
    }

    protected final String getCurrentPrincipalName()
    {
        if (principal != null)
        {
            return principal;
        }
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject == null || subject.getPrincipals().isEmpty())
        {
            return "";
        }
        return subject.getPrincipals().iterator().next().getName();
    }

    /** The node's authenticator decides; a node without one lets everybody run everything. */
    protected final boolean checkAccess(String user, String target, String command)
    {
        return permitted(user, target, command);
    }

    static boolean permitted(String user, String target, String command)
    {
        KeyQuery<Authenticator> query =
            new KeyManager<Authenticator>().createKeyQuery(Authenticator.class, Const.AuthenticatorKeyName());
        KeyFieldValueList values = new KeyFieldValueList();
        values.add(Const.AuthenticatorNameFieldName(), Const.AuthenticatorName());
        query.defineQuery(values);
        Authenticator auth = query.getSingleResult(LockMode.READLOCK);
        if (auth == null)
        {
            return true;
        }
        return auth.isPermittedToExecute(user == null ? "" : user, target, command);
    }

    protected final synchronized void addOutputFile(String destination, String nodeFilePath)
    {
        outputFiles.add(new String[] {destination, nodeFilePath});
    }

    protected final boolean isResourceInFile(String data)
    {
        return data.startsWith(ResourceFilePrefix);
    }

    protected final String getResourceFilePath(String data)
    {
        return data.substring(ResourceFilePrefix.length());
    }
}
