// Stand-in for the engine's administration dispatcher: finds the command factory named by the target,
// has it build the command, runs it, and hands back its status and results; a command still in progress
// gets an id that a later poll uses.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.runtime.RuntimeConstants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PluginService
{
    private static final Map<String, Running> s_running = new ConcurrentHashMap<>();
    private static final AtomicLong s_nextId = new AtomicLong(1);

    private static final class Running
    {
        final JavaCommandFactory factory;
        final JavaCommand command;

        Running(JavaCommandFactory factory, JavaCommand command)
        {
            this.factory = factory;
            this.command = command;
        }
    }

    public PluginCompletionStatus executeRequest(
        String target,
        String command,
        String[] globalParameters,
        String[] parameters,
        String[] resources,
        OutParameter<String[]> resourcesNeeded,
        OutParameter<String> id,
        OutParameter<Integer> exitStatus,
        OutParameter<byte[]> results)
    {
        JavaCommandFactory factory = findFactory(target);
        if (factory == null)
        {
            return error("unknown target '" + target + "'", exitStatus, results);
        }
        JavaCommand cmd;
        try
        {
            Command c = factory.createCommand(command);
            if (!(c instanceof JavaCommand))
            {
                return error("target '" + target + "' has no command '" + command + "'", exitStatus, results);
            }
            cmd = (JavaCommand) c;
        }
        catch (OperationFailed ex)
        {
            return error(ex.reason, exitStatus, results);
        }
        cmd.commandName = command;
        cmd.targetName = target;
        cmd.resourceData = resources == null ? new String[0] : resources;
        cmd.execute(parameters == null ? new String[0] : parameters);

        if (cmd.resourcesNeeded != null)
        {
            resourcesNeeded.setValue(cmd.resourcesNeeded);
            results.setValue(new byte[0]);
            exitStatus.setValue(RuntimeConstants.PLUGIN_SUCCESS_STATUS);
            delete(factory, cmd);
            return PluginCompletionStatus.PluginNeedResourceData;
        }
        if (cmd.status == CommandStatus.CommandInProgress)
        {
            String commandId = target + "-" + command + "-" + s_nextId.getAndIncrement();
            s_running.put(commandId, new Running(factory, cmd));
            id.setValue(commandId);
        }
        return outcome(factory, cmd, exitStatus, results);
    }

    public PluginCompletionStatus executePoll(
        String commandId,
        OutParameter<Integer> exitStatus,
        OutParameter<byte[]> results)
    {
        Running running = s_running.get(commandId);
        if (running == null)
        {
            return error("unknown command id '" + commandId + "'", exitStatus, results);
        }
        if (running.command.status != CommandStatus.CommandInProgress)
        {
            s_running.remove(commandId);
        }
        return outcome(running.factory, running.command, exitStatus, results);
    }

    public void getTargetList(OutParameter<String[]> result)
    {
        List<String> names = new ArrayList<>();
        for (JavaCommandFactory f : ManagedObject.extent(JavaCommandFactory.class))
        {
            if (f.visible())
            {
                names.add(f.name);
            }
        }
        result.setValue(names.toArray(new String[0]));
    }

    private static JavaCommandFactory findFactory(String target)
    {
        for (JavaCommandFactory f : ManagedObject.extent(JavaCommandFactory.class))
        {
            if (f.name.equals(target))
            {
                return f;
            }
        }
        return null;
    }

    private static PluginCompletionStatus outcome(
        JavaCommandFactory factory, JavaCommand cmd, OutParameter<Integer> exitStatus, OutParameter<byte[]> results)
    {
        synchronized (cmd)
        {
            switch (cmd.status)
            {
            case CommandFailed:
                exitStatus.setValue(RuntimeConstants.PLUGIN_ERROR_STATUS);
                results.setValue(cmd.reason.getBytes(StandardCharsets.ISO_8859_1));
                delete(factory, cmd);
                return PluginCompletionStatus.PluginError;
            case CommandCompleted:
                exitStatus.setValue(RuntimeConstants.PLUGIN_SUCCESS_STATUS);
                results.setValue(concat(cmd.takeStatus(), cmd.results.toByteArray()));
                delete(factory, cmd);
                return PluginCompletionStatus.PluginCompleted;
            default:
                exitStatus.setValue(RuntimeConstants.PLUGIN_SUCCESS_STATUS);
                results.setValue(concat(cmd.takeStatus(), cmd.results.toByteArray()));
                cmd.results.reset();
                return PluginCompletionStatus.PluginRunning;
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void delete(JavaCommandFactory factory, JavaCommand cmd)
    {
        factory.deleteCommand(new InOutParameter<Command>(cmd));
    }

    private static PluginCompletionStatus error(String message, OutParameter<Integer> exitStatus, OutParameter<byte[]> results)
    {
        exitStatus.setValue(RuntimeConstants.PLUGIN_ERROR_STATUS);
        results.setValue(message.getBytes(StandardCharsets.ISO_8859_1));
        return PluginCompletionStatus.PluginError;
    }
}
