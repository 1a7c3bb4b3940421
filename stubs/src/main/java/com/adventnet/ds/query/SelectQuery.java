/*
 * Stand-in for the framework's SelectQuery (no registry serves it): the rows of a table that meet
 * the criteria, each followed by its joined rows.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.List;

public interface SelectQuery
{
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    /**
     * Selects from the stored rows.
     */
    List<Row> select(Collection<Row> rows);
}
