// Stand-in for the engine's state of a running administration command.
package com.lanbeto.platform.switchadmin;

public enum CommandStatus
{
    CommandInProgress, CommandCompleted, CommandFailed
}
