/*
 * Ties the admin authenticator to the component configuration lifecycle: after configuration loads
 * it makes sure the single authenticator exists, and on termination it disables it, but only
 * inside the administration engine.
 */
package com.tibco.ep.security.dtm.admin;

import com.lanbeto.platform.component.Notifier;

public class ComponentNotifier
    extends Notifier
{
    public void postConfigurationInitialize()
    {
        DTMAdminAuthenticator.getOrCreate();
    }
    
    public void postConfigurationTerminate()
    {
        String engineName = System.getProperty("com.lanbeto.platform.engine.name");
        if ("System::administration".equals(engineName))
        {
            DTMAdminAuthenticator.getOrCreate().disable();
        }
    }
}
