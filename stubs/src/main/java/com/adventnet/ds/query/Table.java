/*
 * Stand-in for the framework's query Table (no registry serves it): a table by name.
 */
package com.adventnet.ds.query;

public class Table
{
    private final String tableName;

    public Table(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }
}
