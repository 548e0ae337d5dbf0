// Stand-in for the engine's "configuration" administration target: loads, activates, deactivates, removes,
// exports and displays configurations through the switch administration Configuration class.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.management.Command;
import com.lanbeto.platform.management.DefaultValue;
import com.lanbeto.platform.management.ManagementTarget;
import com.lanbeto.platform.management.Parameter;
import com.lanbeto.platform.management.Target;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.switchadmin.Configuration;
import com.lanbeto.platform.switchadmin.ConfigurationException;

@ManagementTarget(name = "configuration", description = "the node's configurations")
public class ConfigurationTarget extends Target
{
    @Command(description = "load a configuration file")
    public void load(
        @Parameter(name = "source", required = true) String source,
        @Parameter(name = "substitutions") String substitutions) throws ConfigurationException
    {
        Configuration c = Configuration.loadFile(source, substitutions);
        setColumnNames(new String[] {"Type", "Name", "Version"});
        addRow(new String[] {c.type, c.name, c.version});
        commandComplete();
    }

    @Command(description = "activate a loaded configuration")
    public void activate(
        @Parameter(name = "type", required = true) String type,
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "version", required = true) String version) throws ConfigurationException
    {
        new Configuration(type, name, version).activate();
        commandComplete();
    }

    @Command(description = "deactivate an active configuration")
    public void deactivate(
        @Parameter(name = "type", required = true) String type,
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "version", required = true) String version) throws ConfigurationException
    {
        new Configuration(type, name, version).deactivate();
        commandComplete();
    }

    @Command(description = "remove an inactive configuration")
    public void remove(
        @Parameter(name = "type", required = true) String type,
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "version", required = true) String version) throws ConfigurationException
    {
        new Configuration(type, name, version).remove();
        commandComplete();
    }

    @Command(description = "the text of a configuration")
    public void export(
        @Parameter(name = "type", required = true) String type,
        @Parameter(name = "name", required = true) String name,
        @Parameter(name = "version", required = true) String version) throws ConfigurationException
    {
        status(new Configuration(type, name, version).export());
        commandComplete();
    }

    @Command(description = "the configurations (or their history) matching type, name and version")
    public void display(
        @Parameter(name = "type") String type,
        @Parameter(name = "name") String name,
        @Parameter(name = "version") String version,
        @Parameter(name = "history", defaultValue = @DefaultValue("false")) Boolean history) throws ConfigurationException
    {
        AdminReport report = new AdminReport();
        report.setReport(new Configuration(type, name, version).display(history));
        setColumnNames(report.getReportColumnNames());
        for (String[] row : report.getReportData())
        {
            addRow(row);
        }
        ManagedObject.delete(report);
        commandComplete();
    }
}
