/*
 * Makes calls through the example containers and checks both what the caller gets and what was
 * stored, reading the stored records back with StoredAudit's helpers. All the tests share one
 * MBean server, one service and the containers made once in start, and the persistence store keeps
 * every record across tests. For that reason, tests that count records or bean calls take a count
 * first and compare against it. Tests that change shared state, such as the credential or
 * MethodInvocationAudit, set it back before they end.
 */
package com.adventnet.audit.example;

import static com.adventnet.audit.example.AuditExample.call;
import static com.adventnet.audit.example.StoredAudit.last;
import static com.adventnet.audit.example.StoredAudit.properties;
import static com.adventnet.audit.example.StoredAudit.records;
import static com.adventnet.audit.example.StoredAudit.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.audit.Audit;
import com.adventnet.audit.service.AuditService;
import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.resource.spi.SecurityException;

import org.jboss.ejb.Container;
import org.jboss.ejb.EnterpriseContext;
import org.jboss.ejb.InstancePool;
import org.jboss.ejb.StatelessSessionContainer;
import org.jboss.invocation.InvocationType;
import org.jboss.security.SimplePrincipal;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The interceptor and the service at work, through the example's wiring
 */
public class AuditExampleTest
{
    private static final Principal ALICE = new SimplePrincipal("alice");
    private static final InvocationType REMOTE = InvocationType.REMOTE;
    /**
     * Static, so that start can use it before any test instance exists.
     */
    private static MBeanServer server = MBeanServerFactory.newMBeanServer();
    private static ObjectName serviceName;
    private static AuditService service;
    private static Container greeter;
    private static Container orders;

    @BeforeClass
    public static void start() throws Exception
    {
        service = AuditExample.start(server);
        serviceName = new ObjectName(AuditExample.SERVICE);
        greeter = AuditExample.statelessContainer(server, AuditExample.MODULE);
        orders = AuditExample.entityContainer(server, AuditExample.MODULE);
    }

    @Test
    public void componentCallRunsOnceAndIsStoredWithItsRows() throws Exception
    {
        // ExampleBean.calls counts every call made in this JVM, so the check below is relative to
        // the count taken here.
        int calls = ExampleBean.calls;
        // A Row as the third argument shows how an argument that is not a string is recorded.
        assertEquals("Hello World", call(greeter, REMOTE, null, ALICE, "greet", "World", null, new Row("Note")));
        assertEquals(calls + 1, ExampleBean.calls);
        List<Row> record = last();
        assertEquals("alice", value(record, "AuditRecord", "PRINCIPAL"));
        assertEquals("greet", value(record, "OperationAuditRecord", "OPERATIONNAME"));
        assertEquals("ExampleBean", value(record, "OperationAuditRecord", "RESOURCENAME"));
        assertEquals("SUCCESS", value(record, "OperationAuditRecord", "RESULT"));
        Map<Object, Object> args = properties(record, "AuditOperProperty");
        // Arguments are recorded as args0, args1, and so on: a string by its value, null as
        // "NULL", and any other object by its class name.
        assertEquals("World", args.get("args0"));
        assertEquals("NULL", args.get("args1"));
        assertEquals(Row.class.getName(), args.get("args2"));
        assertEquals(new Long(AuditExample.SESSION_ID), value(record, "AaaAccSessionAudit", "SESSION_ID"));

        call(greeter, REMOTE, null, null, "greet", "nobody", null, null);
        // A call with no principal is recorded under the name "System".
        assertEquals("System", value(last(), "AuditRecord", "PRINCIPAL"));

        // the context the interceptor takes from the pool goes back to it, so the bean's own is the same
        InstancePool pool = ((StatelessSessionContainer) greeter).getInstancePool();
        EnterpriseContext pooled = pool.get();
        pool.free(pooled);
        call(greeter, REMOTE, null, ALICE, "greet", "again", null, null);
        // Had the call not freed the context it took, get would return a different one.
        assertSame(pooled, pool.get());
    }

    @Test
    public void callsWithoutSignedInUserKeepTheirOutcomeAndOneRecord() throws Exception
    {
        int records = records();
        // Even with no credential set, the call must still succeed and still be recorded.
        AuthUtil.setUserCredential(null);
        try
        {
            assertEquals("Hello guest", call(greeter, REMOTE, null, ALICE, "greet", "guest", null, null));
            assertEquals(records + 1, records());
            assertEquals("SUCCESS", value(last(), "OperationAuditRecord", "RESULT"));
            call(greeter, REMOTE, null, ALICE, "fail", "disk full");
            fail("no exception");
        }
        catch (IOException e)
        {
            // The failing call adds the second record, and its IOException still reaches the
            // caller.
            assertEquals(records + 2, records());
        }
        finally
        {
            // Restored in finally, since later tests expect SESSION_ID in their records.
            AuthUtil.setUserCredential(new Credential(AuditExample.SESSION_ID));
        }
    }

    @Test
    public void callMadeDuringAnotherKeepsEachItsOwnStartTime() throws Exception
    {
        // the caller's name is read while the outer call is under way: another call through the same
        // interceptor runs then, as a concurrent one would
        final List<List<Row>> inner = new ArrayList<List<Row>>();
        // getName runs the inner call only on its first use, while the outer call is under way;
        // later uses just return "bob".
        Principal outerCaller = new Principal()
        {
            public String getName()
            {
                try
                {
                    if (inner.isEmpty())
                    {
                        // The pause makes the two start times differ.
                        Thread.sleep(5);
                        call(greeter, REMOTE, null, ALICE, "greet", "inner", null, null);
                        inner.add(last());
                    }
                    return "bob";
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }
        };
        call(greeter, REMOTE, null, outerCaller, "greet", "outer", null, null);
        long outerStart = ((Long) value(last(), "OperationAuditRecord", "STARTTIME")).longValue();
        long innerStart = ((Long) value(inner.get(0), "OperationAuditRecord", "STARTTIME")).longValue();
        // The outer record must keep its own, earlier start time, even though the inner call
        // started and finished in between.
        assertTrue(outerStart < innerStart);
    }

    @Test
    public void homeCallIsStoredThroughTheHomeChain() throws Exception
    {
        Row key = new Row("Orders");
        // The finder returns its argument, so assertSame checks that the row is handed back
        // unchanged.
        assertSame(key, call(orders, InvocationType.HOME, null, ALICE, "ejbFindByPrimaryKey", key));
        List<Row> record = last();
        assertEquals("ejbFindByPrimaryKey", value(record, "OperationAuditRecord", "OPERATIONNAME"));
        assertEquals("SUCCESS", value(record, "OperationAuditRecord", "RESULT"));
        // The key row, passed as an argument, is recorded by its class name.
        assertEquals(Row.class.getName(), properties(record, "AuditOperProperty").get("args0"));
    }

    @Test
    public void failedCallsReachTheCallerAndAreStoredWithTheirResult() throws Exception
    {
        // Each row gives the argument to fail, the exception class the caller must get, the stored
        // RESULT and the stored exceptionCause. Only the EJBException has a cause, recorded as its
        // toString; the others record "NULL".
        Object[][] failures = { { "ejb", EJBException.class, "EJB_FAILURE", "java.lang.IllegalStateException: no stock" },
                { "security", SecurityException.class, "SECURITY_FAILURE", "NULL" },
                { "disk full", IOException.class, "FAILURE", "NULL" } };
        for (int i = 0; i < failures.length; i++)
        {
            try
            {
                call(greeter, REMOTE, null, ALICE, "fail", failures[i][0]);
                fail("no exception for " + failures[i][0]);
            }
            catch (Exception e)
            {
                // The class is compared exactly, so a wrapper around the bean's exception would
                // fail here.
                assertEquals(failures[i][1], e.getClass());
            }
            List<Row> record = last();
            assertEquals(failures[i][2], value(record, "OperationAuditRecord", "RESULT"));
            assertEquals(failures[i][3], properties(record, "AuditResultProperty").get("exceptionCause"));
            assertEquals(failures[i][0], properties(record, "AuditOperProperty").get("args0"));
        }
    }

    @Test
    public void moduleWithoutConfigurationIsNotAudited() throws Exception
    {
        // "Unconfigured" has no AuditConfig row, so its Audit instance is disabled.
        Container unconfigured = AuditExample.statelessContainer(server, "Unconfigured");
        int calls = ExampleBean.calls;
        int records = records();
        assertEquals("Hello you", call(unconfigured, REMOTE, null, ALICE, "greet", "you", null, null));
        assertEquals(calls + 1, ExampleBean.calls);
        // The bean ran once, yet the record count is unchanged.
        assertEquals(records, records());
    }

    @Test
    public void entityKeyGivesOneResourcePropertyPerField() throws Exception
    {
        Row key = new Row("Orders");
        key.set("ORDERID", new Long(7));
        call(orders, REMOTE, key, ALICE, "greet", "Orders", null, null);
        Map<Object, Object> resource = properties(last(), "AuditResourceProp");
        // Exactly two properties: the key's table name and a map of its field values, here
        // {ORDERID=7}.
        assertEquals(2, resource.size());
        assertEquals("Orders", resource.get("tableName"));
        assertEquals("{ORDERID=7}", resource.get("values").toString());
    }

    @Test
    public void serviceIsBoundAsTheLiveInstance() throws Exception
    {
        assertEquals("Started", server.getAttribute(serviceName, "StateString"));
        // The JNDI lookup must return the deployed object itself.
        assertSame(service, new InitialContext().lookup(AuditExample.SERVICE_JNDI_NAME));
    }

    @Test
    public void methodInvocationAuditSwitchesEveryInterceptor() throws Exception
    {
        int records = records();
        int calls = ExampleBean.calls;
        // One service attribute turns auditing off for both containers at once.
        server.setAttribute(serviceName, new Attribute("MethodInvocationAudit", Boolean.FALSE));
        call(greeter, REMOTE, null, ALICE, "greet", "off", null, null);
        call(orders, REMOTE, new Row("Orders"), ALICE, "greet", "off", null, null);
        // The bean ran for both calls while no record was added.
        assertEquals(calls + 2, ExampleBean.calls);
        assertEquals(records, records());
        // Turned back on, since later tests expect records.
        server.setAttribute(serviceName, new Attribute("MethodInvocationAudit", Boolean.TRUE));
        call(greeter, REMOTE, null, ALICE, "greet", "on", null, null);
        call(orders, REMOTE, new Row("Orders"), ALICE, "greet", "on", null, null);
        assertEquals(records + 2, records());
    }

    @Test
    public void buffersHoldRecordsUntilFullOrSaved() throws Exception
    {
        // The row must exist before anything asks Audit for the Buffered instance, since
        // getInstance keeps the configuration it read first.
        AuditExample.configureModule("Buffered");
        Container buffered = AuditExample.statelessContainer(server, "Buffered");
        // A buffer of 2 for OperationAuditRecord rows of the Buffered module and TIER, set through
        // the service's four-argument operation.
        server.invoke(serviceName, "setBufferSize", new Object[] { "Buffered", AuditExample.TIER, "OperationAuditRecord",
                new Integer(2) }, new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "int" });
        int records = records();
        call(buffered, REMOTE, null, ALICE, "greet", "first", null, null);
        // Traced: the first call waits (0 stored), the second fills the buffer of 2 and both are
        // written (+2), the third waits again (+2), and saveBuffer writes it (+3).
        assertEquals(records, records());
        call(buffered, REMOTE, null, ALICE, "greet", "second", null, null);
        assertEquals(records + 2, records());
        call(buffered, REMOTE, null, ALICE, "greet", "third", null, null);
        assertEquals(records + 2, records());
        server.invoke(serviceName, "saveBuffer", new Object[] { "Buffered", AuditExample.TIER }, new String[] {
                "java.lang.String", "java.lang.String" });
        assertEquals(records + 3, records());
        // The last stored record is the one that waited, from the "third" call.
        assertEquals("third", properties(last(), "AuditOperProperty").get("args0"));

        // The test expects DefaultBufferSize to buffer the records of the default Audit instance,
        // whose module and tier are null.
        server.setAttribute(serviceName, new Attribute("DefaultBufferSize", new Integer(2)));
        DataObject record = new DataObject();
        record.addRow(new Row("AuditRecord"));
        record.addRow(new Row("OperationAuditRecord"));
        // Links the child row to its AuditRecord through AUDITID; the child row is what puts the
        // record in the OperationAuditRecord buffer.
        record.getFirstRow("OperationAuditRecord").set("AUDITID", record.getFirstValue("AuditRecord", "AUDITID"));
        Audit.getInstance(null, null).createAuditRecord(record, new Hashtable());
        // The record waits in the default buffer, so nothing is stored until saveDefaultBuffer
        // runs.
        assertEquals(records + 3, records());
        server.invoke(serviceName, "saveDefaultBuffer", new Object[0], new String[0]);
        assertEquals(records + 4, records());
    }
}
