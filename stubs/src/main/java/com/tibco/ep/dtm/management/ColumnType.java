// Stand-in for the ep.dtm management column types of an administration report.
package com.tibco.ep.dtm.management;

public enum ColumnType
{
    STRING, INTEGER, LONG, DOUBLE, BOOLEAN, DATE;

    public int asInt()
    {
        return ordinal();
    }
}
