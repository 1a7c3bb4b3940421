/*
 * Stand-in for the framework's query Column (no registry serves it): a column of a table; "*" is
 * every column.
 */
package com.adventnet.ds.query;

public class Column
{
    private final String tableName;
    private final String columnName;

    public Column(String tableName, String columnName)
    {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }
}
