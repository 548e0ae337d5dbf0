package com.lanbeto.platform.management;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.swbuiltin.AdminReport;

import java.nio.charset.Charset;
import java.util.logging.Logger;

//
// Extend Transaction to run the job within a transaction
//
class ResultUtils extends Transaction
{
    //
    // Constructor
    //
    ResultUtils(byte[] results, String delimiter)
    {
        m_results = results;
        if (delimiter == null)
        {
            m_delimiter = DefaultDelimiter;
        }
        else
        {
            m_delimiter = delimiter;
        }
    }

    //
    // run
    //
    @Override
    protected void run()
    {
        // Format the data
        resultData = formatResults(m_results);
    }

    //
    // formatResults: from a byte[] buffer to a String[]
    //
    private String[] formatResults(byte[] results)
    {
        if (0 == results.length)
        {
            // no results. no work. ALWAYS return a valid String[] object
            return new String[0];
        }

        // check token
        if (results[0] != ResultSetToken)
        {
            // text
            String s = new String(results, ResultsCharset);
            // Any buffer that does not start with ResultSetToken is treated as ISO-8859-1 text and
            // split into lines.
            return formatTextResults(s);
        }
        return formatTabularResults(results);
    }

    private String[] formatTabularResults(byte[] results)
    {
        // use utility method to slurp in the format
        final AdminReport report = new AdminReport();
        report.setReport(results);

        // get header and data
        String[] header = report.getReportColumnNames();
        String[][] rd = report.getReportData();

        // The report is deleted once the header and rows have been read. Only the returned arrays
        // are used after this point.
        ManagedObject.delete(report);

        // check the header for emptiness
        if (header.length == 0)
        {
            Logger.getLogger("").fine("Empty result set found");
            // An empty header yields null, while an empty buffer yields an empty array.
            return null;
        }

        // return String[]
        String[] result = new String[rd.length+1];
        // Entry 0 holds the header, so the array has one more entry than there are data rows. For
        // example, header {a, b} with a tab delimiter gives "a\tb" at index 0.
        int idx = 0;

        StringBuilder buf;
        buf = new StringBuilder();
        for (String h : header)
        {
            buf.append(h);
            buf.append(m_delimiter);
        }
        buf.setLength(buf.length()-m_delimiter.length()); // remove trailing delimiter
        result[idx++] = buf.toString();

        for (String[] row : rd)
        {
            buf = new StringBuilder();
            for (String s : row)
            {
                buf.append(s);
                buf.append(m_delimiter);
            }
            buf.setLength(buf.length()-m_delimiter.length()); // remove trailing delimiter
            result[idx++] = buf.toString();
        }

        // spill result
        return result;
    }

    //
    // formatTextResults:
    //
    private String[] formatTextResults(String results)
    {
        assert(results.length() > 0);
        // split drops trailing empty strings. For example, "a\n\nb\n" gives {"a", "", "b"}.
        return results.split("\n");
    }

    // Formatted results
    String[] resultData;

    //
    // Member variables
    //
    static final Charset ResultsCharset = java.nio.charset.Charset.forName("ISO-8859-1");
    private final byte[] m_results;
    private final String m_delimiter;
    // leading byte that marks a tabular result set
    private static final byte ResultSetToken = (byte)'\005';

    /**
     * Used when the caller passes a null delimiter.
     */
    private static final String DefaultDelimiter = "\t";
}
