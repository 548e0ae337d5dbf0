package com.lanbeto.platform.management;

import com.lanbeto.platform.switchadmin.PluginCompletionStatus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an administration command for the management MBean: the command runs
 * in a PluginCommand transaction, a command still running is polled with
 * PollCommand until it ends, and the result is formatted by ResultUtils.
 */
class PluginUtils
{
    /**
     * Splits "name=value" words into command parameters (index 0) and global
     * parameters (index 1); a global parameter's name starts with "@", which is
     * dropped. A word without "=" is refused.
     */
    static String[][] parseParameters(String pstr)
    {
        List<String> parameters = new ArrayList<>();
        List<String> globalParameters = new ArrayList<>();
        if (pstr != null)
        {
            for (String word : pstr.trim().split("\\s+"))
            {
                if (word.isEmpty())
                {
                    continue;
                }
                int eq = word.indexOf('=');
                if (eq <= 0)
                {
                    throw new IllegalArgumentException("parameter '" + word + "' is not name=value");
                }
                List<String> to = parameters;
                String name = word.substring(0, eq);
                if (name.startsWith("@"))
                {
                    to = globalParameters;
                    name = name.substring(1);
                }
                to.add(name);
                to.add(word.substring(eq + 1));
            }
        }
        return new String[][] {
            parameters.toArray(new String[0]), globalParameters.toArray(new String[0]) };
    }

    String[] executePluginCommand(
        String command, String target, String[] globalParameters, String[] parameters)
    {
        PluginCommand pc = new PluginCommand(command, target, globalParameters, parameters);
        pc.execute();
        PluginCompletionStatus status = pc.completionStatus;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        append(data, pc.resultData);
        while (status == PluginCompletionStatus.PluginRunning)
        {
            PollCommand poll = new PollCommand(pc.commandId);
            poll.execute();
            status = poll.completionStatus;
            if (status == PluginCompletionStatus.PluginRunning && poll.resultData != null
                && poll.resultData.length == 0)
            {
                Thread.onSpinWait();
            }
            append(data, poll.resultData);
        }
        if (status == PluginCompletionStatus.PluginError)
        {
            throw new IllegalStateException(new String(data.toByteArray(), ResultUtils.ResultsCharset));
        }
        ResultUtils ru = new ResultUtils(data.toByteArray(), null);
        ru.execute();
        return ru.resultData;
    }

    private static void append(ByteArrayOutputStream data, byte[] bytes)
    {
        if (bytes != null)
        {
            data.write(bytes, 0, bytes.length);
        }
    }
}
