/*
 * Stand-in for the framework's query Criteria (no registry serves it): column values that a row
 * must all have. Only comparator 0, "equal", is held here; null equals null.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;

public class Criteria
{
    public static final int EQUAL = 0;

    private final List<Column> columns = new ArrayList<Column>();
    private final List<Object> values = new ArrayList<Object>();

    public Criteria(Column column, Object value, int comparator)
    {
        and(column, value, comparator);
    }

    public Criteria and(Column column, Object value, int comparator)
    {
        if (comparator != EQUAL)
        {
            throw new UnsupportedOperationException("comparator " + comparator);
        }
        columns.add(column);
        values.add(value);
        return this;
    }

    public boolean matches(Row row)
    {
        for (int i = 0; i < columns.size(); i++)
        {
            Object value = row.get(columns.get(i).getColumnName());
            if (value == null ? values.get(i) != null : !value.equals(values.get(i)))
            {
                return false;
            }
        }
        return true;
    }
}
