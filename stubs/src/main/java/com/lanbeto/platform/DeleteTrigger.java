// Stand-in for the engine's delete trigger: uponDelete is called before a managed object is deleted.
package com.lanbeto.platform;

public interface DeleteTrigger
{
    void uponDelete();
}
