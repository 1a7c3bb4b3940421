/*
 * Stand-in for the framework's DataAccess (no registry serves it): the one in-memory store that
 * every persistence bean of this stand-in reads and writes. The columns whose values the store
 * generates on add are listed, TABLE=COLUMN, in the data-dictionary.properties that the modules
 * ship.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DataAccess
{
    private static final Properties GENERATED_COLUMNS = new Properties();
    private static final List<Row> STORED = new ArrayList<Row>();
    private static long lastGenerated;

    static
    {
        try (InputStream in = DataAccess.class.getClassLoader().getResourceAsStream("data-dictionary.properties"))
        {
            if (in != null)
            {
                GENERATED_COLUMNS.load(in);
            }
        }
        catch (IOException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * A value that the store generates when the first row holding it is added; every row that
     * copied it then holds the same number.
     */
    static class GeneratedValue
    {
        private Long value;

        private Long generate()
        {
            if (value == null)
            {
                value = Long.valueOf(++lastGenerated);
            }
            return value;
        }

        public String toString()
        {
            return value == null ? "<generated on add>" : value.toString();
        }
    }

    static String generatedColumn(String tableName)
    {
        return GENERATED_COLUMNS.getProperty(tableName);
    }

    public static DataObject constructDataObject()
    {
        return new DataObject();
    }

    public static synchronized DataObject add(DataObject data)
    {
        for (Row row : data.getRows())
        {
            for (String column : row.getColumns())
            {
                Object value = row.get(column);
                if (value instanceof GeneratedValue)
                {
                    row.set(column, ((GeneratedValue) value).generate());
                }
            }
            STORED.add(row);
        }
        return data;
    }

    public static synchronized DataObject get(SelectQuery query)
    {
        DataObject result = new DataObject();
        for (Row row : query.select(STORED))
        {
            result.addRow(row);
        }
        return result;
    }
}
