/*
 * Tests Audit directly, after AuditExample.start has stored the AuditConfig row for MODULE and
 * TIER. record builds a DataObject with an AuditRecord row and, if asked, an OperationAuditRecord
 * row linked through AUDITID. That second row is what makes createAuditRecord put the record in an
 * OperationAuditRecord buffer. Record counts come from StoredAudit.records and are compared to a
 * count taken first, as the store is shared.
 */
package com.adventnet.audit.example;

import static com.adventnet.audit.example.StoredAudit.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adventnet.audit.Audit;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;

import javax.management.MBeanServerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of Audit: instances, configuration, buffers and the AUDITID
 */
public class AuditTest
{
    private static final String TIER = AuditExample.TIER;

    @BeforeClass
    public static void start() throws Exception
    {
        AuditExample.start(MBeanServerFactory.newMBeanServer());
    }

    private static DataObject record(boolean withOperation)
    {
        DataObject record = new DataObject();
        Row auditRecord = new Row("AuditRecord");
        record.addRow(auditRecord);
        if (withOperation)
        {
            Row operation = new Row("OperationAuditRecord");
            // The operation row takes the AuditRecord's AUDITID before anything is stored; the
            // last test expects both rows to hold the same Long afterwards.
            operation.set("AUDITID", auditRecord.get("AUDITID"));
            record.addRow(operation);
        }
        return record;
    }

    @Test
    public void oneInstancePerModuleAndTierDisabledWithoutConfiguration() throws Exception
    {
        Audit audit = Audit.getInstance(AuditExample.MODULE, TIER);
        assertSame(audit, Audit.getInstance(AuditExample.MODULE, TIER));
        assertSame(Audit.getInstance(null, null), Audit.getInstance(null, null));
        // Instances are keyed by module and tier together, so another tier gives another instance.
        assertNotSame(audit, Audit.getInstance(AuditExample.MODULE, "other-tier"));
        assertFalse(audit.isAuditDisabled());
        // Only MODULE with TIER has an AuditConfig row; the other tier and the null pair have
        // none, so they are disabled.
        assertTrue(Audit.getInstance(AuditExample.MODULE, "other-tier").isAuditDisabled());
        assertTrue(Audit.getInstance(null, null).isAuditDisabled());
    }

    @Test
    public void onlyRecordsWithARowOfABufferedTableWait() throws Exception
    {
        Audit audit = Audit.getInstance("Buffers", TIER);
        audit.setBufferSize("OperationAuditRecord", 3);
        int records = records();
        // No OperationAuditRecord row, so the record is stored at once: +1.
        audit.createAuditRecord(record(false), new Hashtable());
        assertEquals(records + 1, records());
        audit.createAuditRecord(record(true), new Hashtable());
        audit.createAuditRecord(record(true), new Hashtable());
        // Both records with that row wait in the buffer of 3, so the count stays at +1; saveBuffer
        // then writes both, giving +3.
        assertEquals(records + 1, records());
        audit.saveBuffer();
        assertEquals(records + 3, records());
        // createAuditRecord buffers only for sizes above 1, so with size 1 the next record is
        // stored at once: +4.
        audit.setBufferSize("OperationAuditRecord", 1);
        audit.createAuditRecord(record(true), new Hashtable());
        assertEquals(records + 4, records());
    }

    @Test
    public void auditIdIsHeldAfterCreateAuditRecordBufferedOrNot() throws Exception
    {
        Audit audit = Audit.getInstance("Identified", TIER);
        DataObject stored = record(true);
        audit.createAuditRecord(stored, new Hashtable());
        // Stored at once, and afterwards both rows hold the same Long AUDITID.
        assertTrue(stored.getFirstValue("AuditRecord", "AUDITID") instanceof Long);
        assertEquals(stored.getFirstValue("AuditRecord", "AUDITID"), stored.getFirstValue("OperationAuditRecord", "AUDITID"));

        audit.setBufferSize("OperationAuditRecord", 2);
        DataObject buffered = record(true);
        audit.createAuditRecord(buffered, new Hashtable());
        DataObject session = new DataObject();
        session.addRow(new Row("AaaAccSessionAudit"));
        // Taken from the buffered record while it still waits, before saveBuffer writes it.
        session.getFirstRow("AaaAccSessionAudit").set("AUDITID", buffered.getFirstValue("AuditRecord", "AUDITID"));
        DataAccess.add(session);
        audit.saveBuffer();
        // The test expects saveBuffer to leave the same Long AUDITID in the buffered record's rows
        // and in this separately stored session row.
        Object auditId = session.getFirstValue("AaaAccSessionAudit", "AUDITID");
        assertTrue(auditId instanceof Long);
        assertEquals(auditId, buffered.getFirstValue("AuditRecord", "AUDITID"));
        assertEquals(auditId, buffered.getFirstValue("OperationAuditRecord", "AUDITID"));
    }
}
