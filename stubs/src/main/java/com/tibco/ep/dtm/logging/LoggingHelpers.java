// Stand-in for the ep.dtm logging helpers: audit records go to the node's audit log (java.util.logging
// logger "com.tibco.ep.dtm.audit", printed on the console), debug records to the caller's logger.
package com.tibco.ep.dtm.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;

public final class LoggingHelpers
{
    private static final java.util.logging.Logger AUDIT = java.util.logging.Logger.getLogger("com.tibco.ep.dtm.audit");

    private LoggingHelpers()
    {
    }

    public static void audit(String message)
    {
        AUDIT.info(message);
    }

    public static void debug(Logger logger, Throwable t)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(throwableToString(t, true, null));
        }
    }

    /** The throwable's text, with its stack when asked, each line after the first starting with the prefix. */
    public static String throwableToString(Throwable t, boolean withStack, String prefix)
    {
        if (!withStack)
        {
            return String.valueOf(t);
        }
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        String text = out.toString().trim();
        return (prefix == null) ? text : text.replace("\n", "\n" + prefix);
    }
}
