// Stand-in for the engine's configuration store: configurations held in memory, each named by type, name
// and version and read from "key = value" lines (type, name and version are required; ${VAR} is replaced
// from "VAR=value" substitutions, given inline separated by commas or as lines of a substitution file).
// A configuration is loaded inactive; activating a version deactivates the active one of the same type and
// name; only an inactive one can be removed. Every change is kept in a history.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.ManagedObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigurationUtils
{
    private static final class Config
    {
        String type;
        String name;
        String version;
        String identifier;
        String data;
        String state = "Inactive";
        Date loadTime = new Date();
    }

    private static final class Event
    {
        final Date time = new Date();
        final String key;
        final String what;

        Event(String key, String what)
        {
            this.key = key;
            this.what = what;
        }
    }

    private static final Map<String, Config> s_configs = new LinkedHashMap<>();
    private static final List<Event> s_history = new ArrayList<>();
    private static final Pattern Variable = Pattern.compile("\\$\\{([^}]+)\\}");
    private static final String[] Columns = {"Type", "Name", "Version", "State", "Load Time", "Source"};

    public Status loadData(String identifier, String configurationData, boolean forceLocal, boolean ignoreThrottle,
        String substitutions, String substitutionFileData,
        OutParameter<String> type, OutParameter<String> name, OutParameter<String> version,
        OutParameter<String> errorMessage)
    {
        Map<String, String> vars = new LinkedHashMap<>();
        for (String line : substitutionFileData.split("\n"))
        {
            addVariable(vars, line);
        }
        for (String s : substitutions.split(","))
        {
            addVariable(vars, s);
        }
        Map<String, String> values = new LinkedHashMap<>();
        int lineNumber = 0;
        StringBuilder data = new StringBuilder();
        for (String line : configurationData.split("\n"))
        {
            lineNumber++;
            Matcher m = Variable.matcher(line);
            StringBuffer sb = new StringBuffer();
            while (m.find())
            {
                String value = vars.get(m.group(1));
                if (value == null)
                {
                    return fail(errorMessage, identifier + ":" + lineNumber + ": no substitution for ${" + m.group(1) + "}");
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            m.appendTail(sb);
            String text = sb.toString();
            data.append(text).append('\n');
            String trimmed = text.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("//") || trimmed.startsWith("#"))
            {
                continue;
            }
            int eq = trimmed.indexOf('=');
            if (eq <= 0)
            {
                return fail(errorMessage, identifier + ":" + lineNumber + ": expected key = value: " + trimmed);
            }
            values.put(trimmed.substring(0, eq).trim(), unquote(trimmed.substring(eq + 1).trim()));
        }
        for (String required : new String[] {"type", "name", "version"})
        {
            if (!values.containsKey(required) || values.get(required).isEmpty())
            {
                return fail(errorMessage, identifier + ": missing " + required);
            }
        }
        Config c = new Config();
        c.type = values.get("type");
        c.name = values.get("name");
        c.version = values.get("version");
        c.identifier = identifier;
        c.data = data.toString();
        synchronized (s_configs)
        {
            String key = key(c.type, c.name, c.version);
            if (s_configs.containsKey(key))
            {
                return fail(errorMessage, "configuration " + key + " is already loaded");
            }
            s_configs.put(key, c);
            s_history.add(new Event(key, "loaded from " + identifier));
        }
        type.setValue(c.type);
        name.setValue(c.name);
        version.setValue(c.version);
        return Status.Ok;
    }

    public Status activate(String type, String name, String version, OutParameter<String> errorMessage)
    {
        synchronized (s_configs)
        {
            Config c = s_configs.get(key(type, name, version));
            if (c == null)
            {
                return fail(errorMessage, "configuration " + key(type, name, version) + " does not exist");
            }
            for (Config other : s_configs.values())
            {
                if (other != c && other.type.equals(type) && other.name.equals(name) && other.state.equals("Active"))
                {
                    other.state = "Inactive";
                    s_history.add(new Event(key(other.type, other.name, other.version), "deactivated"));
                }
            }
            c.state = "Active";
            s_history.add(new Event(key(type, name, version), "activated"));
            return Status.Ok;
        }
    }

    public Status deactivate(String type, String name, String version, OutParameter<String> errorMessage)
    {
        synchronized (s_configs)
        {
            Config c = s_configs.get(key(type, name, version));
            if (c == null)
            {
                return fail(errorMessage, "configuration " + key(type, name, version) + " does not exist");
            }
            if (!c.state.equals("Active"))
            {
                return fail(errorMessage, "configuration " + key(type, name, version) + " is not active");
            }
            c.state = "Inactive";
            s_history.add(new Event(key(type, name, version), "deactivated"));
            return Status.Ok;
        }
    }

    public Status remove(String type, String name, String version, OutParameter<String> errorMessage)
    {
        synchronized (s_configs)
        {
            Config c = s_configs.get(key(type, name, version));
            if (c == null)
            {
                return fail(errorMessage, "configuration " + key(type, name, version) + " does not exist");
            }
            if (c.state.equals("Active"))
            {
                return fail(errorMessage, "configuration " + key(type, name, version) + " is active");
            }
            s_configs.remove(key(type, name, version));
            s_history.add(new Event(key(type, name, version), "removed"));
            return Status.Ok;
        }
    }

    public Status exportData(String type, String name, String version, OutParameter<String> exportedData,
        OutParameter<String> errorMessage)
    {
        synchronized (s_configs)
        {
            Config c = s_configs.get(key(type, name, version));
            if (c == null)
            {
                return fail(errorMessage, "configuration " + key(type, name, version) + " does not exist");
            }
            exportedData.setValue(c.data);
            return Status.Ok;
        }
    }

    public void getDisplaySchema(OutParameter<String[]> columnNames, OutParameter<int[]> columnTypes)
    {
        columnNames.setValue(Columns.clone());
        columnTypes.setValue(new int[Columns.length]);
    }

    /** The configurations matching type, name and version (an empty one matches all). */
    public Status display(String type, String name, String version, OutParameter<byte[]> report,
        OutParameter<String> errorMessage)
    {
        AdminReport r = new AdminReport();
        r.setHeader(Columns);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        synchronized (s_configs)
        {
            for (Config c : s_configs.values())
            {
                if (matches(type, c.type) && matches(name, c.name) && matches(version, c.version))
                {
                    r.addRecord(new String[] {c.type, c.name, c.version, c.state, f.format(c.loadTime), c.identifier});
                }
            }
        }
        report.setValue(r.getReport());
        ManagedObject.delete(r);
        return Status.Ok;
    }

    public Status displayHistory(String type, String name, String version, OutParameter<byte[]> report,
        OutParameter<String> errorMessage)
    {
        AdminReport r = new AdminReport();
        r.setHeader(new String[] {"Time", "Configuration", "Change"});
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String prefix = type.isEmpty() ? "" : key(type, name, version);
        synchronized (s_configs)
        {
            for (Event e : s_history)
            {
                if (e.key.startsWith(prefix))
                {
                    r.addRecord(new String[] {f.format(e.time), e.key, e.what});
                }
            }
        }
        report.setValue(r.getReport());
        ManagedObject.delete(r);
        return Status.Ok;
    }

    /** Drops history older than the cutoff ("yyyy-MM-dd HH:mm:ss"; empty: all of it). */
    public Status clearHistory(String type, String name, String version, String cutoffDate,
        OutParameter<String> errorMessage)
    {
        Date cutoff;
        try
        {
            cutoff = cutoffDate.isEmpty() ? new Date(Long.MAX_VALUE)
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cutoffDate);
        }
        catch (java.text.ParseException ex)
        {
            return fail(errorMessage, "invalid cutoff date '" + cutoffDate + "'");
        }
        String prefix = type.isEmpty() ? "" : key(type, name, version);
        synchronized (s_configs)
        {
            s_history.removeIf(e -> e.key.startsWith(prefix) && e.time.before(cutoff));
        }
        return Status.Ok;
    }

    private static boolean matches(String wanted, String value)
    {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static void addVariable(Map<String, String> vars, String s)
    {
        int eq = s.indexOf('=');
        if (eq > 0)
        {
            vars.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
        }
    }

    private static String unquote(String s)
    {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
        {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String key(String type, String name, String version)
    {
        return type + ":" + name + ":" + version;
    }

    private static Status fail(OutParameter<String> errorMessage, String message)
    {
        errorMessage.setValue(message);
        return Status.Failed;
    }
}
