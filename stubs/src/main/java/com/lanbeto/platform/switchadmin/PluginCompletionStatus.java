// Stand-in for the engine's outcome of an administration request or poll.
package com.lanbeto.platform.switchadmin;

public enum PluginCompletionStatus
{
    PluginCompleted, PluginRunning, PluginError, PluginNeedResourceData
}
