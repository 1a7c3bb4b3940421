/*
 * Stand-in for the framework's DataObject (no registry serves it): the rows of one or more tables,
 * kept in the order they were added.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

public class DataObject
{
    private final List<Row> rows = new ArrayList<Row>();

    public void addRow(Row row)
    {
        rows.add(row);
    }

    /**
     * Puts the row in place of the first row of its table, or adds it when the table has none.
     */
    public void updateRow(Row row)
    {
        Row old = getFirstRow(row.getTableName());
        if (old == null)
        {
            rows.add(row);
        }
        else
        {
            rows.set(rows.indexOf(old), row);
        }
    }

    public Row getFirstRow(String tableName)
    {
        for (Row row : rows)
        {
            if (row.getTableName().equals(tableName))
            {
                return row;
            }
        }
        return null;
    }

    public Object getFirstValue(String tableName, String columnName)
    {
        Row row = getFirstRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    public List<Row> getRows()
    {
        return rows;
    }

    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (Row row : rows)
        {
            text.append(row).append('\n');
        }
        return text.toString();
    }
}
