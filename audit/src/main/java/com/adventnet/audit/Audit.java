package com.adventnet.audit;

import com.adventnet.audit.util.AuditUtil;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>Audit</code> stores the audit records of one module and tier, at once
 * or through a buffer per audit table
 */
public class Audit
{
    private static Logger logger = Logger.getLogger(Audit.class.getName());

    /**
     * One instance per module and tier; null and null is the default instance.
     */
    private static Map instances = new HashMap();

    private DataObject configuration;

    /**
     * Buffer size and waiting records by audit table name.
     */
    private Map bufferSizes = new HashMap();
    private Map buffers = new HashMap();

    private Audit(DataObject configuration)
    {
        this.configuration = configuration;
    }

    public static synchronized Audit getInstance(String modulename, String tcid) throws AuditException
    {
        List key = Arrays.asList(new String[] { modulename, tcid });
        Audit instance = (Audit) instances.get(key);
        if (instance == null)
        {
            instance = new Audit(AuditUtil.getAuditConfiguration(modulename, tcid));
            instances.put(key, instance);
        }
        return instance;
    }

    /**
     * Audit is disabled for a module and tier that has no AuditConfig row.
     */
    public boolean isAuditDisabled()
    {
        return configuration.getFirstRow("AuditConfig") == null;
    }

    /**
     * Stores the record at once, unless a buffer size of more than 1 is set for
     * an audit table that the record has a row of: then the record waits in that
     * buffer, which is written when it holds that many records.
     */
    public synchronized void createAuditRecord(DataObject record, Hashtable props) throws AuditException
    {
        Iterator tables = bufferSizes.keySet().iterator();
        while (tables.hasNext())
        {
            String table = (String) tables.next();
            int size = ((Integer) bufferSizes.get(table)).intValue();
            if (size > 1 && record.getFirstRow(table) != null)
            {
                List buffer = (List) buffers.get(table);
                buffer.add(record);
                logger.log(Level.FINEST, "Audit record buffered for {0}", table);
                if (buffer.size() >= size)
                {
                    save(buffer);
                }
                return;
            }
        }
        store(record);
    }

    public synchronized void setBufferSize(String audittablename, int buffersize)
    {
        bufferSizes.put(audittablename, new Integer(buffersize));
        if (!buffers.containsKey(audittablename))
        {
            buffers.put(audittablename, new ArrayList());
        }
    }

    /**
     * Writes every waiting record.
     */
    public synchronized void saveBuffer() throws AuditException
    {
        Iterator waiting = buffers.values().iterator();
        while (waiting.hasNext())
        {
            save((List) waiting.next());
        }
    }

    private void save(List buffer) throws AuditException
    {
        while (!buffer.isEmpty())
        {
            store((DataObject) buffer.get(0));
            buffer.remove(0);
        }
    }

    private void store(DataObject record) throws AuditException
    {
        try
        {
            AuditUtil.getPersistence().add(record);
        }
        catch (AuditException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while storing audit record", e);
            throw new AuditException(e.getMessage(), e);
        }
    }
}
