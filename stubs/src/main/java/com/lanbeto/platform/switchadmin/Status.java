// Stand-in for the engine's status of a configuration request.
package com.lanbeto.platform.switchadmin;

public enum Status
{
    Ok, Failed
}
