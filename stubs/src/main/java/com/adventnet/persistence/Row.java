/*
 * Stand-in for the framework's persistence Row (no registry serves it): one row of a table, its
 * column values by name. A column that the store generates (see DataAccess) holds a value to be
 * generated on add, which rows may copy before the row is stored.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row
{
    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Row(String tableName)
    {
        this.tableName = tableName;
        String generated = DataAccess.generatedColumn(tableName);
        if (generated != null)
        {
            values.put(generated, new DataAccess.GeneratedValue());
        }
    }

    public String getTableName()
    {
        return tableName;
    }

    public void set(String columnName, Object value)
    {
        values.put(columnName, value);
    }

    public Object get(String columnName)
    {
        return values.get(columnName);
    }

    public List<String> getColumns()
    {
        return new ArrayList<String>(values.keySet());
    }

    public String toString()
    {
        return tableName + values;
    }
}
