/*
 * Runs the audit interceptor and the audit service without a JBoss server. start sets up
 * in-process JNP naming, persistence homes, one AuditConfig row and a user credential, then
 * deploys the service over JMX. statelessContainer and entityContainer each build a container
 * whose chain is the audit interceptor followed by BeanInterceptor. call turns an ExampleBean
 * method into an Invocation and passes it down that chain, and auditRows reads back what was
 * stored. main and the tests call start before they build or invoke any container.
 */
package com.adventnet.audit.example;

import com.adventnet.audit.interceptor.AuditInterceptor;
import com.adventnet.audit.service.AuditService;
import com.adventnet.audit.util.AuditUtil;
import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Principal;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.deployment.DeploymentInfo;
import org.jboss.ejb.Container;
import org.jboss.ejb.EjbModule;
import org.jboss.ejb.EnterpriseContext;
import org.jboss.ejb.EntityContainer;
import org.jboss.ejb.EntityEnterpriseContext;
import org.jboss.ejb.InstancePool;
import org.jboss.ejb.StatelessSessionContainer;
import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.ejb.plugins.StatelessSessionInstancePool;
import org.jboss.invocation.Invocation;
import org.jboss.invocation.InvocationType;
import org.jboss.metadata.EntityMetaData;
import org.jboss.metadata.SessionMetaData;
import org.jboss.naming.NonSerializableFactory;
import org.jboss.security.SimplePrincipal;
import org.jboss.tm.TxManager;
import org.jnp.interfaces.NamingContext;
import org.jnp.server.NamingServer;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The start: does JBoss's part for the audit interceptor and the audit service,
 * and no more, then calls the example bean and prints the stored audit rows
 */
public class AuditExample
{
    /**
     * The module name written into the AuditConfig row by configureModule and given to the service
     * as ApplicationName; the tests expect calls through containers built with it to be recorded.
     */
    public static final String MODULE = "AuditExample";
    /**
     * The tier written into each AuditConfig row and set as the tier-id system property; Audit
     * keeps one instance per module and tier, so another tier finds no configuration.
     */
    public static final String TIER = "tier-1";
    public static final String SERVICE = "adventnet.audit:service=AuditService";
    public static final String SERVICE_JNDI_NAME = "ExampleAuditService";
    /**
     * The session id of the credential set in start; the tests expect it back in the
     * AaaAccSessionAudit row of each record.
     */
    public static final long SESSION_ID = 4711;
    /**
     * The tables that auditRows joins to AuditRecord on AUDITID.
     */
    public static final String[] AUDIT_CHILD_TABLES = { "OperationAuditRecord", "AuditOperProperty",
            "AuditResultProperty", "AuditResourceProp", "AaaAccSessionAudit" };

    public static void main(String[] args) throws Exception
    {
        // newMBeanServer keeps no reference to the server, so it is reachable only through this
        // variable.
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        start(server);
        Container greeter = statelessContainer(server, MODULE);
        Container orders = entityContainer(server, MODULE);
        Principal alice = new SimplePrincipal("alice");
        Row order = new Row("Orders");
        order.set("ORDERID", new Long(7));

        // A home call on the entity container; the finder returns the key row, so that row is
        // printed.
        System.out.println(call(orders, InvocationType.HOME, null, alice, "ejbFindByPrimaryKey", order));
        // greet takes three arguments, so here the second is null and the third is the order row.
        System.out.println(call(greeter, InvocationType.REMOTE, null, alice, "greet", "World", null, order));
        // No principal; the tests expect such a call to be recorded under the name "System".
        System.out.println(call(greeter, InvocationType.REMOTE, null, null, "greet", "System", "", null));
        // A remote entity call carries order as the primary key of its context.
        System.out.println(call(orders, InvocationType.REMOTE, order, alice, "greet", "Orders", null, null));
        // Each value makes ExampleBean.fail throw a different exception: EJBException,
        // SecurityException, and IOException for "disk full".
        String[] failures = { "ejb", "security", "disk full" };
        for (int i = 0; i < failures.length; i++)
        {
            // The bean's own exception reaches this caller, and catching it lets the loop go on to
            // the next failure.
            try
            {
                call(greeter, InvocationType.REMOTE, null, alice, "fail", failures[i]);
            }
            catch (Exception e)
            {
                System.out.println("caller got " + e);
            }
        }
        System.out.println("Stored audit rows:");
        // One DataObject with the rows of every stored record.
        System.out.print(auditRows());
    }

    /**
     * Naming, the persistence beans, the tier, the example module's audit
     * configuration, a signed-in user and the audit service deployed in server.
     */
    public static AuditService start(MBeanServer server) throws Exception
    {
        // Naming must be up before bindPersistence binds into it. The configuration row must be
        // stored before anything asks Audit for this module, since getInstance caches each
        // instance with the configuration it read at that moment.
        startNaming();
        bindPersistence();
        // The same tier as the one written into the configuration row.
        System.setProperty("tier-id", TIER);
        configureModule(MODULE);
        // Signs in a user whose session id is SESSION_ID, which the tests expect in each record's
        // AaaAccSessionAudit row.
        AuthUtil.setUserCredential(new Credential(SESSION_ID));
        return deployService(server);
    }

    public static void startNaming() throws Exception
    {
        // With these properties, every new InitialContext in this JVM uses JNP, and setLocal makes
        // it resolve names in an in-process NamingServer.
        System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        System.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
        NamingContext.setLocal(new NamingServer());
    }

    public static void bindPersistence() throws Exception
    {
        InitialContext context = new InitialContext();
        String[] names = { "Persistence", "PurePersistenceLite-NT", "PureCachedPersistence" };
        for (int i = 0; i < names.length; i++)
        {
            // rebind replaces an existing binding, so start can run more than once in one JVM, as
            // each test class calls it.
            context.rebind(names[i], new PersistenceRemoteHome());
        }
    }

    public static void configureModule(String module) throws Exception
    {
        DataObject config = DataAccess.constructDataObject();
        // A single AuditConfig row for the module and TIER; isAuditDisabled only checks that such
        // a row exists.
        Row row = new Row("AuditConfig");
        row.set("MODULENAME", module);
        row.set("TCID", TIER);
        config.addRow(row);
        DataAccess.add(config);
    }

    /**
     * Registers, configures, creates and starts the service through JMX, as
     * JBoss's service deployer does.
     */
    public static AuditService deployService(MBeanServer server) throws Exception
    {
        AuditService service = new AuditService();
        ObjectName name = new ObjectName(SERVICE);
        // The MBean is registered first, so each attribute and operation below goes through the
        // MBean server, as a deployer's would.
        server.registerMBean(service, name);
        // The tests look the service up under this name and expect the very object deployed.
        server.setAttribute(name, new Attribute("JndiName", SERVICE_JNDI_NAME));
        // Turns method auditing on; the tests switch this attribute off and on to stop and resume
        // records from both containers.
        server.setAttribute(name, new Attribute("MethodInvocationAudit", Boolean.TRUE));
        server.setAttribute(name, new Attribute("ApplicationName", MODULE));
        // create and then start, each with an empty signature; the tests expect StateString to
        // read "Started" afterwards.
        server.invoke(name, "create", new Object[0], new String[0]);
        server.invoke(name, "start", new Object[0], new String[0]);
        return service;
    }

    public static Container statelessContainer(MBeanServer server, String module) throws Exception
    {
        StatelessSessionContainer container = new StatelessSessionContainer()
        {
            {
                // set by JBoss's own create() from the deployment descriptor
                beanClass = ExampleBean.class;
            }
        };
        // Metadata read from an ejb-jar session fragment: stateless, container-managed
        // transactions, with ExampleBean as the class.
        SessionMetaData metaData = new SessionMetaData(null);
        metaData.importEjbJarXml(xml("<session><ejb-name>Example</ejb-name><ejb-class>" + ExampleBean.class.getName()
                + "</ejb-class><session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"));
        container.setBeanMetaData(metaData);
        // The pool is given its container and its MaximumSize of 10 before create is called.
        StatelessSessionInstancePool pool = new StatelessSessionInstancePool();
        pool.setContainer(container);
        pool.importXml(xml("<container-pool-conf><MaximumSize>10</MaximumSize></container-pool-conf>"));
        pool.create();
        container.setInstancePool(pool);
        return deploy(server, container, module);
    }

    public static Container entityContainer(MBeanServer server, String module) throws Exception
    {
        // JBoss's entity container looks up the transaction manager as it loads
        NonSerializableFactory.rebind(new InitialContext(), "java:/TransactionManager", TxManager.getInstance());
        // The entity metadata comes from no XML; call supplies each entity context with its key
        // itself.
        EntityContainer container = new EntityContainer();
        container.setBeanMetaData(new EntityMetaData(null));
        return deploy(server, container, module);
    }

    /**
     * Puts the container in an exploded module of that name and builds its
     * chain: the audit interceptor, then the bean.
     */
    private static Container deploy(MBeanServer server, Container container, String module) throws Exception
    {
        // A fresh temporary directory holding one named module.jar; the module name reaches the
        // container only through this directory's name.
        File dir = new File(Files.createTempDirectory("deploy").toFile(), module + ".jar");
        dir.mkdir();
        // Both the module directory and its temporary parent are registered for deletion when the
        // JVM exits.
        dir.deleteOnExit();
        dir.getParentFile().deleteOnExit();
        container.setEjbModule(new EjbModule(new DeploymentInfo(dir.toURI().toURL(), null, server), null, null));
        // Bean classes are loaded with the example's own class loader.
        container.setClassLoader(AuditExample.class.getClassLoader());
        AuditInterceptor audit = new AuditInterceptor();
        audit.setContainer(container);
        // addInterceptor appends, so the audit interceptor comes first and BeanInterceptor, added
        // next, ends the chain.
        container.addInterceptor(audit);
        BeanInterceptor bean = new BeanInterceptor();
        bean.setContainer(container);
        container.addInterceptor(bean);
        return container;
    }

    /**
     * Calls an example bean method through the container. An entity bean call
     * carries a context with the primary key, as JBoss's entity interceptors
     * give it.
     */
    public static Object call(Container container, InvocationType type, Row key, Principal principal, String methodName,
            Object... args) throws Exception
    {
        // The method is found by name only. If several public methods share the name, the last one
        // in getMethods order is used; if none matches, method stays null.
        Method method = null;
        Method[] methods = ExampleBean.class.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(methodName))
            {
                method = methods[i];
            }
        }
        // The principal travels on the invocation; null makes a call with no caller.
        Invocation mi = new Invocation(null, method, args, null, principal, null);
        mi.setType(type);
        // An entity call gets a fresh ExampleBean in a context whose id is key. A stateless call
        // gets no context, and BeanInterceptor takes one from the pool.
        if (container instanceof EntityContainer)
        {
            EnterpriseContext context = new EntityEnterpriseContext(new ExampleBean(), container);
            context.setId(key);
            mi.setEnterpriseContext(context);
        }
        return container.invoke(mi);
    }

    /**
     * Every stored AuditRecord, each followed by its rows.
     */
    public static DataObject auditRows() throws Exception
    {
        SelectQuery query = new SelectQueryImpl(new Table("AuditRecord"));
        query.addSelectColumn(new Column("AuditRecord", "*"));
        // Each child table is left-joined on AUDITID, so a record with no row in some child table
        // is still returned.
        for (int i = 0; i < AUDIT_CHILD_TABLES.length; i++)
        {
            query.addSelectColumn(new Column(AUDIT_CHILD_TABLES[i], "*"));
            query.addJoin(new Join("AuditRecord", AUDIT_CHILD_TABLES[i], new String[] { "AUDITID" },
                    new String[] { "AUDITID" }, Join.LEFT_JOIN));
        }
        return AuditUtil.getPersistence().get(query);
    }

    private static Element xml(String text) throws Exception
    {
        // Parses the text and returns its root element, the form that importEjbJarXml and
        // importXml take.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)))
                .getDocumentElement();
    }

    /**
     * Last in each chain, where JBoss has its container interceptor: calls the
     * invoked method on the bean instance of the call's context, or of one
     * taken from the container's pool.
     */
    static class BeanInterceptor extends AbstractInterceptor
    {
        /**
         * Home calls take the same path as remote ones, so the entity finder reaches the bean.
         */
        public Object invokeHome(Invocation mi) throws Exception
        {
            return invoke(mi);
        }

        public Object invoke(Invocation mi) throws Exception
        {
            EnterpriseContext context = (EnterpriseContext) mi.getEnterpriseContext();
            // A pool is used only when the invocation carries no context, which call arranges for
            // stateless containers.
            InstancePool pool = context == null ? ((StatelessSessionContainer) getContainer()).getInstancePool() : null;
            if (pool != null)
            {
                context = pool.get();
            }
            try
            {
                // Reflection calls the method on the context's bean instance with the invocation's
                // arguments.
                return mi.getMethod().invoke(context.getInstance(), mi.getArguments());
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the reflection wrapper, so the audit interceptor and the caller see the
                // bean's own exception; the tests compare its exact class.
                throw (Exception) e.getTargetException();
            }
            finally
            {
                if (pool != null)
                {
                    // The context goes back to the pool after success and failure alike; the tests
                    // check that the same context comes out again.
                    pool.free(context);
                }
            }
        }
    }
}
