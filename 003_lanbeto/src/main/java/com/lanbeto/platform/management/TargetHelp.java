/*
 * Builds plain-text help for one target class by reflection over its ManagementTarget, Command and
 * Parameter annotations. The constructor takes the version from the request's name/value
 * parameters. structuredHelp then writes the target line and, for each visible command, a line for
 * the command and one per annotated parameter.
 */
package com.lanbeto.platform.management;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Structured help of a target: a line for the target, then one per visible
 * command with its parameters (name, required or default, description).
 */
class TargetHelp
{
    TargetHelp(String targetName, Class<?> targetClass, String[] parameters)
    {
        m_targetName = targetName;
        m_targetClass = targetClass;
        m_version = "1";
        // parameters alternates names and values, and a trailing name with no value is skipped.
        // The last "version" pair wins, and with none the version stays "1"; {"version", "2"}
        // gives "target t version 2".
        for (int i = 0; i + 1 < parameters.length; i += 2)
        {
            if (parameters[i].equals("version"))
            {
                m_version = parameters[i + 1];
            }
        }
    }

    String structuredHelp()
    {
        StringBuilder sb = new StringBuilder();
        ManagementTarget mt = m_targetClass.getAnnotation(ManagementTarget.class);
        sb.append("target ").append(m_targetName).append(" version ").append(m_version);
        if (mt != null && !mt.description().isEmpty())
        {
            sb.append(": ").append(mt.description());
        }
        sb.append('\n');
        Method[] methods = m_targetClass.getDeclaredMethods();
        // getDeclaredMethods has no fixed order, so sorting by name keeps the help stable;
        // inherited methods are not listed.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods)
        {
            Command c = m.getAnnotation(Command.class);
            if (c == null || !c.visible())
            {
                continue;
            }
            sb.append("command ").append(m.getName());
            if (!c.description().isEmpty())
            {
                sb.append(": ").append(c.description());
            }
            sb.append('\n');
            for (Annotation[] as : m.getParameterAnnotations())
            {
                for (Annotation a : as)
                {
                    // Method parameters without a Parameter annotation are left out of the help.
                    if (a instanceof Parameter)
                    {
                        Parameter p = (Parameter) a;
                        sb.append("  parameter ").append(p.name());
                        // required takes precedence over a default; a parameter "count" with
                        // default 10 that is not required prints "  parameter count (default 10)".
                        if (p.required())
                        {
                            sb.append(" (required)");
                        }
                        else if (p.defaultValue().provided())
                        {
                            sb.append(" (default ").append(p.defaultValue().value()).append(')');
                        }
                        if (!p.description().isEmpty())
                        {
                            sb.append(": ").append(p.description());
                        }
                        sb.append('\n');
                    }
                }
            }
        }
        return sb.toString();
    }

    private final String m_targetName;
    private final Class<?> m_targetClass;
    private String m_version;
}
