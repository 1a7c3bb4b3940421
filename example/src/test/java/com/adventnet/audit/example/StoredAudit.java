/*
 * Reads the audit rows that AuditExample.auditRows returns, so tests can check what was stored.
 * records counts AuditRecord rows. last takes the AUDITID of the final AuditRecord row and gathers
 * every row, of any table, that shares it. value and properties read from such a list through
 * rowsOf, which filters rows by table name.
 */
package com.adventnet.audit.example;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the stored audit records for the tests
 */
class StoredAudit
{
    static int records() throws Exception
    {
        return rowsOf(AuditExample.auditRows().getRows(), "AuditRecord").size();
    }

    /**
     * The rows of the latest stored record.
     */
    static List<Row> last() throws Exception
    {
        List<Row> rows = AuditExample.auditRows().getRows();
        List<Row> records = rowsOf(rows, "AuditRecord");
        // The latest record is taken to be the last AuditRecord row, which relies on rows coming
        // back in stored order. With no record stored, get(-1) throws IndexOutOfBoundsException.
        Object auditId = records.get(records.size() - 1).get("AUDITID");
        List<Row> last = new ArrayList<Row>();
        for (Row row : rows)
        {
            if (auditId.equals(row.get("AUDITID")))
            {
                last.add(row);
            }
        }
        return last;
    }

    static List<Row> rowsOf(List<Row> rows, String table)
    {
        List<Row> found = new ArrayList<Row>();
        for (Row row : rows)
        {
            if (row.getTableName().equals(table))
            {
                found.add(row);
            }
        }
        return found;
    }

    static Object value(List<Row> rows, String table, String column)
    {
        // Reads only the first row of the table, and throws when the table has no row in the list.
        return rowsOf(rows, table).get(0).get(column);
    }

    static Map<Object, Object> properties(List<Row> rows, String table)
    {
        Map<Object, Object> properties = new HashMap<Object, Object>();
        for (Row row : rowsOf(rows, table))
        {
            // When two rows share a PROPERTYNAME, the later one overwrites the earlier.
            properties.put(row.get("PROPERTYNAME"), row.get("PROPERTYVALUE"));
        }
        return properties;
    }
}
