/*
 * Stand-in for the framework's query Join (no registry serves it): the rows of a child table whose
 * columns equal a base row's columns. Type 1 keeps base rows that have no children.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Join
{
    public static final int LEFT_JOIN = 1;

    private final String baseTable;
    private final String childTable;
    private final String[] baseColumns;
    private final String[] childColumns;
    private final int type;

    public Join(String baseTable, String childTable, String[] baseColumns, String[] childColumns, int type)
    {
        this.baseTable = baseTable;
        this.childTable = childTable;
        this.baseColumns = baseColumns;
        this.childColumns = childColumns;
        this.type = type;
    }

    public List<Row> children(Row base, Collection<Row> rows)
    {
        List<Row> children = new ArrayList<Row>();
        if (!base.getTableName().equals(baseTable))
        {
            return children;
        }
        for (Row row : rows)
        {
            boolean joined = row.getTableName().equals(childTable);
            for (int i = 0; joined && i < baseColumns.length; i++)
            {
                Object value = base.get(baseColumns[i]);
                joined = value != null && value.equals(row.get(childColumns[i]));
            }
            if (joined)
            {
                children.add(row);
            }
        }
        return children;
    }

    public boolean keepsChildless()
    {
        return type == LEFT_JOIN;
    }
}
