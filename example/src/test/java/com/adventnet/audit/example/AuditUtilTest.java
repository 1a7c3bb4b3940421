/*
 * Tests AuditUtil against the in-memory store, which is started once for the class through
 * AuditExample on a fresh MBeanServer. It checks that getAuditConfiguration picks the exact module
 * and tier, together with the child rows linked to that configuration. It checks which fields
 * getFieldValues reports and how it renders them. It also checks what getClassNameFromPackage
 * returns.
 */
package com.adventnet.audit.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.audit.util.AuditUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;

import javax.management.MBeanServerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of AuditUtil: configuration, field values and class names
 */
public class AuditUtilTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        AuditExample.start(MBeanServerFactory.newMBeanServer());
    }

    /**
     * Adds one AuditConfig row and one row per named child table, each child linked by
     * AUDITCONFIG_ID, in a single add to the shared store.
     */
    private static void configure(String module, String tier, String[] children)
    {
        DataObject config = new DataObject();
        Row row = new Row("AuditConfig");
        row.set("MODULENAME", module);
        row.set("TCID", tier);
        config.addRow(row);
        for (int i = 0; i < children.length; i++)
        {
            Row child = new Row(children[i]);
            // The child copies the parent's ID before anything is stored. When the store generates
            // ID, the copy is the same pending value, so add gives parent and children the same
            // number.
            child.set("AUDITCONFIG_ID", row.get("ID"));
            config.addRow(child);
        }
        DataAccess.add(config);
    }

    @Test
    public void configurationOfTheExactModuleAndTierWithItsChildRows() throws Exception
    {
        String[] children = { "AuditTableConfig", "AuditLevel", "AuditNotifyCriteria", "AuditSeverityLevel",
                "AuditConfigProperty" };
        // The three configurations differ only in module or tier, and only the first should match.
        configure("Configured", AuditExample.TIER, children);
        configure("Configured", "other-tier", children);
        configure("Other", AuditExample.TIER, children);
        DataObject config = AuditUtil.getAuditConfiguration("Configured", AuditExample.TIER);
        // One AuditConfig row plus five children makes 6. Any row leaking from the other-tier or
        // Other configuration would raise the count.
        assertEquals(1 + children.length, config.getRows().size());
        assertEquals("Configured", config.getFirstValue("AuditConfig", "MODULENAME"));
        assertEquals(AuditExample.TIER, config.getFirstValue("AuditConfig", "TCID"));
        for (int i = 0; i < children.length; i++)
        {
            assertEquals(config.getFirstValue("AuditConfig", "ID"), config.getFirstValue(children[i], "AUDITCONFIG_ID"));
        }

        // Only children whose AUDITCONFIG_ID matches a configuration's ID come along, so the child
        // sets added above do not join this one.
        config = AuditUtil.getAuditConfiguration(AuditExample.MODULE, AuditExample.TIER);
        assertEquals(1, config.getRows().size());
        // A null tier matches nothing and gives an empty DataObject, not null and not an
        // exception.
        assertEquals(0, AuditUtil.getAuditConfiguration("Configured", null).getRows().size());
    }

    /**
     * The inherited field sits in a superclass, so the test can show that getFieldValues passes
     * over it.
     */
    static class Base
    {
        String inherited = "inherited";
    }

    static class Fields extends Base
    {
        String text = "text";
        String missing = null;
        Object[] joined = { "a", null, "b" };
        Object[] empty = { null };
        int[] primitives = { 1 };
    }

    static class NoFields
    {
    }

    @Test
    public void fieldValuesByTheirStatedRules()
    {
        Fields fields = new Fields();
        Properties values = AuditUtil.getFieldValues(Fields.class, fields);
        // The result counts 3 of the 6 fields. The inherited field is left out, and so are the
        // null field and the array holding only null. Object arrays are joined without their
        // nulls, so "a", null, "b" gives "ab". A primitive array is returned as the same array
        // object, since assertEquals compares arrays by identity.
        assertEquals(3, values.size());
        assertEquals("text", values.get("text"));
        assertEquals("ab", values.get("joined"));
        assertEquals(fields.primitives, values.get("primitives"));
        // A class with no fields, or a null object, gives null rather than empty Properties.
        assertNull(AuditUtil.getFieldValues(NoFields.class, new NoFields()));
        assertNull(AuditUtil.getFieldValues(Fields.class, null));
    }

    @Test
    public void classNameFromPackageIsWhatFollowsTheLastDot()
    {
        assertEquals("C", AuditUtil.getClassNameFromPackage("a.b.C"));
        assertEquals("C", AuditUtil.getClassNameFromPackage("C"));
        // A trailing dot leaves an empty name, and a name with no dot comes back whole.
        assertEquals("", AuditUtil.getClassNameFromPackage("a.b."));
        assertNull(AuditUtil.getClassNameFromPackage(null));
    }
}
