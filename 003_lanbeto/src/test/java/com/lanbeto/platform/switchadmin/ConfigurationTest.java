/*
 * Loads the same configuration file twice with different VERSION substitutions. It checks that
 * activation, deactivation and removal leave one version active and that an active version cannot
 * be removed. Bad substitutions and missing files must fail with messages naming the file.
 */
package com.lanbeto.platform.switchadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbeto.platform.swbuiltin.AdminReport;

import org.junit.Test;

/**
 * Loading, activating and removing configurations, and the errors on the way.
 */
public class ConfigurationTest
{
    @Test
    public void activatingAVersionReplacesTheActiveOne() throws Exception
    {
        // The second argument supplies the value for ${VERSION}, so the two loads give versions t1
        // and t2 of the same configuration.
        Configuration v1 = Configuration.loadFile("stubs/engine/app.conf", "VERSION=t1");
        Configuration v2 = Configuration.loadFile("stubs/engine/app.conf", "VERSION=t2");
        assertEquals("type: com.lanbeto.example.application, name: orders, version: t1", v1.toString());
        v1.activate();
        v2.activate();
        AdminReport report = new AdminReport();
        report.setReport(v1.display(false));
        // Column 3 of row 0 is the state; activating v2 is expected to leave v1 inactive.
        assertEquals("Inactive", report.getReportData()[0][3]);
        v1.remove();
        try
        {
            v2.remove();
            fail();
        }
        catch (ConfigurationException ex)
        {
            assertEquals("configuration com.lanbeto.example.application:orders:t2 is active", ex.getMessage());
        }
        v2.deactivate();
        v2.remove();
    }

    @Test
    public void badSourcesAreRefused()
    {
        try
        {
            Configuration.loadFile("stubs/engine/app.conf", null);
            fail();
        }
        catch (ConfigurationException ex)
        {
            assertEquals("stubs/engine/app.conf:4: no substitution for ${VERSION}", ex.getMessage());
        }
        try
        {
            Configuration.loadFile("stubs/engine/none.conf", null);
            fail();
        }
        catch (ConfigurationException ex)
        {
            assertTrue(ex.getMessage().startsWith("Error opening or reading file: stubs/engine/none.conf"));
        }
    }
}
