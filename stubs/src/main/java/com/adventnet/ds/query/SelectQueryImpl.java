/*
 * Stand-in for the framework's SelectQueryImpl (no registry serves it). The callers select every
 * column ("*") of the tables they name, so a selected table gives whole rows.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectQueryImpl implements SelectQuery
{
    private final Table table;
    private final Set<String> selectedTables = new HashSet<String>();
    private final List<Join> joins = new ArrayList<Join>();
    private Criteria criteria;

    public SelectQueryImpl(Table table)
    {
        this.table = table;
    }

    public void addSelectColumn(Column column)
    {
        selectedTables.add(column.getTableName());
    }

    public void addJoin(Join join)
    {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria)
    {
        this.criteria = criteria;
    }

    public List<Row> select(Collection<Row> rows)
    {
        List<Row> selected = new ArrayList<Row>();
        for (Row base : rows)
        {
            if (!base.getTableName().equals(table.getTableName()) || (criteria != null && !criteria.matches(base)))
            {
                continue;
            }
            List<Row> found = new ArrayList<Row>();
            found.add(base);
            boolean kept = true;
            for (Join join : joins)
            {
                List<Row> children = join.children(base, rows);
                kept = kept && (join.keepsChildless() || !children.isEmpty());
                found.addAll(children);
            }
            for (Row row : found)
            {
                if (kept && selectedTables.contains(row.getTableName()))
                {
                    selected.add(row);
                }
            }
        }
        return selected;
    }
}
