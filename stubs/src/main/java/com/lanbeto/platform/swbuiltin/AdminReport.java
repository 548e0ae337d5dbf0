// Stand-in for the engine's administration report: a managed table of column names and rows, encoded as
// bytes (a 0x05 token, then records of fields split by 0x1f, records ended by 0x1e; the first record is
// the header, and a header of column types follows it when set).
package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.annotation.Managed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Managed
public class AdminReport
{
    private static final byte Token = 5;
    private static final char FieldSeparator = '\u001f';
    private static final char RecordSeparator = '\u001e';
    private static final String TypesMark = "\u0002types";

    private String[] m_header = new String[0];
    private int[] m_types;
    private final List<String[]> m_rows = new ArrayList<>();
    private int m_reported;

    public void setHeader(String[] names)
    {
        m_header = names.clone();
    }

    public void setColumns(String[] names, int[] types)
    {
        m_header = names.clone();
        m_types = types.clone();
    }

    public void addRecord(String[] values)
    {
        m_rows.add(values.clone());
    }

    public byte[] getReport()
    {
        m_reported = m_rows.size();
        return encode(m_rows);
    }

    /** The header and the rows added since the last report. */
    public byte[] getIncrementalReport()
    {
        List<String[]> rows = new ArrayList<>(m_rows.subList(m_reported, m_rows.size()));
        m_reported = m_rows.size();
        return encode(rows);
    }

    /** Reads a report; several reports one after the other (incremental ones) give one table. */
    public void setReport(byte[] report)
    {
        m_rows.clear();
        m_header = new String[0];
        m_types = null;
        String all = new String(report, StandardCharsets.UTF_8);
        boolean first = true;
        for (String chunk : all.split(String.valueOf((char) Token)))
        {
            boolean header = true;
            for (String record : chunk.split(String.valueOf(RecordSeparator), -1))
            {
                if (record.isEmpty())
                {
                    continue;
                }
                String[] fields = record.split(String.valueOf(FieldSeparator), -1);
                if (header)
                {
                    if (first)
                    {
                        m_header = fields;
                        first = false;
                    }
                    header = false;
                }
                else if (fields[0].equals(TypesMark))
                {
                    m_types = Arrays.stream(fields, 1, fields.length).mapToInt(Integer::parseInt).toArray();
                }
                else
                {
                    m_rows.add(fields);
                }
            }
        }
        m_reported = m_rows.size();
    }

    public String[] getReportColumnNames()
    {
        return m_header.clone();
    }

    public int[] getReportColumnTypes()
    {
        return m_types == null ? new int[0] : m_types.clone();
    }

    public String[][] getReportData()
    {
        return m_rows.toArray(new String[0][]);
    }

    private byte[] encode(List<String[]> rows)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Token);
        StringBuilder sb = new StringBuilder();
        record(sb, m_header);
        if (m_types != null)
        {
            String[] t = new String[m_types.length + 1];
            t[0] = TypesMark;
            for (int i = 0; i < m_types.length; i++)
            {
                t[i + 1] = String.valueOf(m_types[i]);
            }
            record(sb, t);
        }
        for (String[] row : rows)
        {
            record(sb, row);
        }
        byte[] b = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static void record(StringBuilder sb, String[] fields)
    {
        sb.append(String.join(String.valueOf(FieldSeparator), fields)).append(RecordSeparator);
    }
}
