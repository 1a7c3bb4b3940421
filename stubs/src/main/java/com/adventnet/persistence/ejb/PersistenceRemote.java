/*
 * Stand-in for the framework's persistence bean (no registry serves it): reads and writes the one
 * in-memory store of DataAccess.
 */
package com.adventnet.persistence.ejb;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class PersistenceRemote
{
    public DataObject get(SelectQuery query)
    {
        return DataAccess.get(query);
    }

    public DataObject add(DataObject data)
    {
        return DataAccess.add(data);
    }
}
