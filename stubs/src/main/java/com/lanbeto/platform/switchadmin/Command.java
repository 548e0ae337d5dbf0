// Stand-in for the engine's administration command object: one per running command, a managed object.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Managed;

@Managed
public abstract class Command
{
}
