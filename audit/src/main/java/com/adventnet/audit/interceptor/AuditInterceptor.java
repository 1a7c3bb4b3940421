/*
 * Wraps EJB home and bean method calls in a JBoss interceptor chain and, while method-level
 * auditing is switched on, writes an audit record for each call it passes on. invoke and
 * invokeHome check the static switch, run init until it succeeds in resolving the module name and
 * tier id and getting an Audit instance, then hand the call to doAudit. doAudit builds the record
 * through processInvocation before calling the next interceptor, then stamps start and completion
 * times and a result, stores the record through Audit.createAuditRecord and links it to the
 * caller's session in AaaAccSessionAudit. On failure it records the result kind and the exception
 * cause, then rethrows the same exception.
 */
package com.adventnet.audit.interceptor;

import com.adventnet.audit.Audit;
import com.adventnet.audit.AuditException;
import com.adventnet.audit.util.AuditUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.j2ee.deployment.service.DeploymentUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.lang.reflect.Method;
import java.net.URL;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.management.MBeanServer;

import org.jboss.ejb.Container;
import org.jboss.ejb.EjbModule;
import org.jboss.ejb.EnterpriseContext;
import org.jboss.ejb.InstancePool;
import org.jboss.ejb.StatefulSessionContainer;
import org.jboss.ejb.StatelessSessionContainer;
import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.metadata.BeanMetaData;
import org.jboss.metadata.EntityMetaData;
import org.jboss.metadata.SessionMetaData;

/**
 * <code>AuditInterceptor</code> class used for auditing EJB method operations
 */
public class AuditInterceptor extends AbstractInterceptor
{

	private static Logger logger = Logger.getLogger(AuditInterceptor.class
			.getName());

	/**
	 * Static and public, so one value is shared by every interceptor instance in the JVM; while
	 * false, both entry points forward the call straight on without running init or writing any
	 * record.
	 */
	public static boolean enableMethodLevelAudit = false;

	/**
	 * Set to true only at the end of a successful init; while false, every audited call runs init
	 * again.
	 */
	private boolean intialized = false;

	/**
	 * An empty string means the name is not yet resolved; getModule replaces it only with a
	 * non-empty module name.
	 */
	private String modulename = "";

	/**
	 * Filled from the "tier-id" system property by getModule, so it becomes null when that
	 * property is unset, and init then refuses to get an Audit instance.
	 */
	private String tcid = "";

	/**
	 * Stays null until init reaches Audit.getInstance; a null instance makes both entry points
	 * pass the call through unaudited.
	 */
	private Audit auditInstance = null;

	/**
	 * Read by getModule and processInvocation, so setContainer must have run before the first
	 * audited call.
	 */
	private Container container;

    private MBeanServer server = null;

	/**
	 * Creates a new instance of AuditInterceptor
	 */
	public AuditInterceptor()
	{
	}

	/**
	 * Set the container to which this interceptor belongs.
	 */
	public void setContainer(Container con)
	{
		container = con;
	}

	/**
	 * Get the container to which this interceptor belongs.
	 */
	public Container getContainer()
	{
		return container;
	}

	/**
	 * Creates Audit object and calls <code>invokeHome()</code> of next
	 * interceptor of this interceptor
	 * 
	 * @param mi
	 *            Invocation
	 * @throws Exception
	 * @return Object
	 */
	public Object invokeHome(Invocation mi)
            throws Exception
	{
        // Used only for the FINEST timing message logged after auditing.
        long entryTime = System.currentTimeMillis();
		logger.log(Level.FINEST,
				"Method - " + getInvokedMethodName(mi)
						+ " is intercepted by AuditInterceptor - invokeHome");
        if (!enableMethodLevelAudit) {
            logger.log(Level.FINEST,"Method level audit is disabled. Hence passing on to the next interceptor");
            return getNext().invokeHome(mi);
        }
        // Captured before init and before the record is built, so STARTTIME includes the
        // interceptor's own setup work.
        long timeofstart = new Date().getTime();
		if (!intialized)
		{
			init();
		}
        // Starting from true makes a missing Audit instance behave exactly like auditing being
        // disabled.
        boolean disableAllAudit = true;
        if (auditInstance != null) {
            disableAllAudit = auditInstance.isAuditDisabled();
        }
		if (auditInstance == null || disableAllAudit)
		{
			logger.exiting("AuditInterceptor", "invokeHome");
			return getNext().invokeHome(mi);
		}
		else
		{
			// true makes doAudit call getNext().invokeHome rather than getNext().invoke.
			Object obj = doAudit(mi, true, timeofstart);
			logger.exiting("AuditInterceptor", "invokeHome");
        	long exitTime = System.currentTimeMillis();
			logger.log(Level.FINEST,"Time taken by audit interceptor after auditing in home = "+(exitTime-entryTime));
			return obj;
		}
	}

	/**
	 * Creates Audit object and calls <code>invoke</code> of next interceptor
	 * of this interceptor
	 * 
	 * @param mi
	 *            Invocation
	 * @throws Exception
	 * @return Object
	 */
	public Object invoke(Invocation mi)
            throws Exception
	{
        long entryTime = System.currentTimeMillis();
		logger.log(Level.FINEST,
				"Method - " + getInvokedMethodName(mi)
						+ " is intercepted by AuditInterceptor - invoke");
        if (!enableMethodLevelAudit) {
            logger.log(Level.FINEST, "Method level audit is disabled. Hence passing on to next interceptor in chain");
            return getNext().invoke(mi);
        }
		// Same start-time capture as in invokeHome; this value becomes STARTTIME of the record.
		long timeofstart = new Date().getTime();
		if (!intialized)
		{
			init();
		}
        boolean disableAllAudit = true;
        if (auditInstance != null) {
            disableAllAudit = auditInstance.isAuditDisabled();
        }
		if (auditInstance == null || disableAllAudit)
		{
			logger.exiting("AuditInterceptor", "invoke");
			return getNext().invoke(mi);
		}
		else
		{
			// false makes doAudit call getNext().invoke for a bean method call.
			Object obj = doAudit(mi, false, timeofstart);
			logger.exiting("AuditInterceptor", "invoke");
        	long exitTime = System.currentTimeMillis();
			logger.log(Level.FINEST,"Time taken by audit interceptor after auditing = "+(exitTime-entryTime));
			return obj;
		}
	}

	/**
	 * Initializes the audit interceptor. Resolves the module name and tier id
	 * of the EJB which this interceptor belongs to and obtains the
	 * <code>Audit</code> instance for them.
	 * 
	 * @throws AuditException
	 */
	private void init() throws AuditException
	{
		logger.log(Level.FINEST,"Getting audit instance in Audit Interceptor");
		// getModule runs only while the name is still unresolved; once a name is stored it is kept
		// for the life of the interceptor.
		if (modulename.equals("") || modulename == null)
		{
			getModule();
		}
		// Catches an unset tier-id property; returning leaves intialized false, so the next
		// audited call tries again.
		if (modulename == null || tcid == null)
		{
			logger.log(Level.SEVERE,"Modulename and tcid obtained after getModule is null. So unable to get Instance of Audit");
			return;
		}
		auditInstance = Audit.getInstance(modulename, tcid);
		intialized = true;
	}

	/**
	 * Retrieves the module name from the URL of the EJB module and the tier id
	 * from the system properties.
	 */
	private void getModule()
	{
		try
		{
			// The module name is derived from the deployment URL of the container's EJB module
			// through DeploymentUtil.
			EjbModule module = container.getEjbModule();
			URL url = module.getURL();
			if (url == null)
			{
				logger
						.log(Level.WARNING,"URL associated with module is null.");
				return;
			}
			String moduleName = DeploymentUtil.getModuleName(url);
			// On a null or empty name both fields keep their previous values.
			if (moduleName == null || moduleName.equals(""))
			{
				logger
						.log(Level.WARNING,"Cannot audit for the module with name as :{0}",
								moduleName);
				return;
			}
			modulename = moduleName;
			// System.getProperty returns null when the property is absent, which init then checks.
			tcid = System.getProperty("tier-id");
			logger
					.log(Level.FINEST,"Appname, moduleName and tcid obtained are - {0}, {1}",
							new Object[]
							{ modulename, tcid });
		}
		catch (Exception excp)
		{
			// Failures are only logged, so init decides what to do from the fields alone.
			logger.log(Level.SEVERE,"Exception while getting module name :", excp);
		}
	}

	/**
	 * Carries out the <code>auditInstance.createAuditRecord()</code> --
	 * bean method audit process. This method is called from the invoke()
	 * and invokeHome() methods.
	 * 
	 * @param mi
	 *            Invocation
	 * @param isHome
	 *            boolean
	 * @param timeofstart
	 *            long
	 */
	private Object doAudit(Invocation mi, boolean isHome, long timeofstart)
            throws Exception
	{
		Object obj = null;
		DataObject auditRecord = null;
		Row rowRecord = null;
		Hashtable auditProps = new Hashtable();
		try
		{

			// The record is built before the next interceptor runs, so principal, timestamp, host
			// and argument rows reflect the call as it arrived.
			auditRecord = processInvocation(mi);
			// This OperationAuditRecord row is modified in place and written back with updateRow
			// in each outcome branch.
			rowRecord = auditRecord
					.getFirstRow("OperationAuditRecord");

			if (isHome)
			{
				obj = getNext().invokeHome(mi);
			}
			else
			{

				obj = getNext().invoke(mi);

			}

			// Declaring class, method and arguments go into the property table handed to
			// createAuditRecord with the record.
			auditProps = getMethodDetails(mi);

			// if the return type of the method is not void, the returns object
			// needs to be obtained for logging
			if (obj != null)
			{
				// A null result, from a void method or a null return, leaves the "return_object"
				// key out of the table.
				auditProps.put("return_object", obj);
			}

			long timeofcompletion = new java.util.Date().getTime();

			rowRecord.set("STARTTIME", new Long(
					timeofstart));
			rowRecord.set("COMPLETIONTIME", new Long(
					timeofcompletion));

			rowRecord.set("RESULT",
					"SUCCESS");

			// updateRow puts the changed times and result back into the DataObject before it is
			// stored.
			auditRecord.updateRow(rowRecord);

			// The session link that follows pairs the current user's session id with the AUDITID
			// found in the AuditRecord row after createAuditRecord has run on the record.
			auditInstance.createAuditRecord(auditRecord, auditProps);
            try
            {
                DataObject sessionDo = DataAccess.constructDataObject();
                Row sessionAuditRow = new Row("AaaAccSessionAudit");
                sessionAuditRow.set("SESSION_ID", new Long(AuthUtil.getUserCredential().getSessionId()));
                sessionAuditRow.set("AUDITID", auditRecord.getFirstValue("AuditRecord", "AUDITID"));
                sessionDo.addRow(sessionAuditRow);
                DataAccess.add(sessionDo);
            }
            catch (Exception linkEx)
            {
                // With no signed-in user, or a failed insert, the record stays stored without its
                // session link, and the call keeps its own outcome.
                logger.log(Level.SEVERE,"Exception while linking the audit record to the session :",linkEx);
            }
			logger.log(Level.INFO,"created audit record");
			return obj;
		}
                catch(javax.resource.spi.SecurityException se)
                {	
			long timeofcompletion = new java.util.Date().getTime();

			rowRecord.set("STARTTIME", new Long(
					timeofstart));
			rowRecord.set("COMPLETIONTIME", new Long(
					timeofcompletion));

			rowRecord.set("RESULT",
					"SECURITY_FAILURE");

			// Adds an AuditResultProperty row carrying the exception's cause to the record.
			auditRecord.addRow(getAuditResultProperties(rowRecord,se));
			auditRecord.updateRow(rowRecord);
			auditInstance.createAuditRecord(auditRecord, auditProps);
            try
            {
                DataObject sessionDo = DataAccess.constructDataObject();
                Row sessionAuditRow = new Row("AaaAccSessionAudit");
                sessionAuditRow.set("SESSION_ID", new Long(AuthUtil.getUserCredential().getSessionId()));
                sessionAuditRow.set("AUDITID", auditRecord.getFirstValue("AuditRecord", "AUDITID"));
                sessionDo.addRow(sessionAuditRow);
                DataAccess.add(sessionDo);
            }
            catch (Exception linkEx)
            {
                logger.log(Level.SEVERE,"Exception while linking the audit record to the session :",linkEx);
            }

			logger.log(Level.INFO,"created audit record with SecurityException details");
			throw se;
                }
		catch (EJBException ejbEx)
		{
			long timeofcompletion = new java.util.Date().getTime();
			if (rowRecord == null)
			{
				rowRecord = new Row(
						"OperationAuditRecord");
			}
			rowRecord.set("STARTTIME", new Long(
					timeofstart));
			rowRecord.set("COMPLETIONTIME", new Long(
					timeofcompletion));

			rowRecord.set("RESULT",
					"EJB_FAILURE");

			// For an EJBException, the cause stored comes from getCausedByException, as chosen in
			// getAuditResultProperties.
			auditRecord.addRow(getAuditResultProperties(rowRecord, ejbEx));
			auditRecord.updateRow(rowRecord);
			auditInstance.createAuditRecord(auditRecord, auditProps);
            try
            {
                DataObject sessionDo = DataAccess.constructDataObject();
                Row sessionAuditRow = new Row("AaaAccSessionAudit");
                sessionAuditRow.set("SESSION_ID", new Long(AuthUtil.getUserCredential().getSessionId()));
                sessionAuditRow.set("AUDITID", auditRecord.getFirstValue("AuditRecord", "AUDITID"));
                sessionDo.addRow(sessionAuditRow);
                DataAccess.add(sessionDo);
            }
            catch (Exception linkEx)
            {
                logger.log(Level.SEVERE,"Exception while linking the audit record to the session :",linkEx);
            }
			logger
					.log(Level.INFO,"created audit record with EJBException details");
			throw ejbEx;
		}
                catch (AuditException ae)
                {
                    throw ae;
                }
		catch (Exception e)
		{
			if (rowRecord == null)
			{
				rowRecord = new Row(
						"OperationAuditRecord");
			}
			long timeofcompletion = new java.util.Date().getTime();

			rowRecord.set("STARTTIME", new Long(
					timeofstart));
			rowRecord.set("COMPLETIONTIME", new Long(
					timeofcompletion));

			rowRecord.set("RESULT",
					"FAILURE");

			auditRecord.addRow(getAuditResultProperties(rowRecord, e));
			auditRecord.updateRow(rowRecord);
			auditInstance.createAuditRecord(auditRecord, auditProps);
            try
            {
                DataObject sessionDo = DataAccess.constructDataObject();
                Row sessionAuditRow = new Row("AaaAccSessionAudit");
                sessionAuditRow.set("SESSION_ID", new Long(AuthUtil.getUserCredential().getSessionId()));
                sessionAuditRow.set("AUDITID", auditRecord.getFirstValue("AuditRecord", "AUDITID"));
                sessionDo.addRow(sessionAuditRow);
                DataAccess.add(sessionDo);
            }
            catch (Exception linkEx)
            {
                logger.log(Level.SEVERE,"Exception while linking the audit record to the session :",linkEx);
            }
			logger.log(Level.INFO,"created audit record with Exception details");
			throw e;
		}
	}

	/**
	 * Process the invocation object. The audit record for EJB invocations are
	 * created using the attribute and value pair present in Invocation object
	 * 
	 * @param mi
	 *            Invocation
	 */
	private DataObject processInvocation(Invocation mi)
	{
		logger.entering("AuditInterceptor", "processInvocation");
		DataObject auditRecDO = null;

		Row auditRecRow = null;
		Row optnAuditRecRow = null;
		Row auditResPropRow = null;
		try
		{
			// The DataObject gets an AuditRecord row, an OperationAuditRecord row, one
			// AuditOperProperty row per argument and, for entity beans, one AuditResourceProp row
			// per primary key field.
			auditRecDO = DataAccess.constructDataObject();
			auditRecRow = new Row("AuditRecord");
			optnAuditRecRow = new Row(
					"OperationAuditRecord");
			// Copies the AUDITID value from the new AuditRecord row, so every child row carries
			// the same key as its parent.
			optnAuditRecRow.set("AUDITID", auditRecRow
					.get("AUDITID"));
			optnAuditRecRow.set("OPERATIONNAME",mi.getMethod().getName());

			Principal p = mi.getPrincipal();
			// A missing principal or one with no name is recorded as "System".
			if (p != null && p.getName() != null)
			{
				auditRecRow.set("PRINCIPAL", p
						.getName());
			}
			else
			{
				auditRecRow.set("PRINCIPAL",
						"System");
			}

			auditRecRow.set("TIMESTAMP",
					new Long(new Date().getTime()));

			String hostName = null;
			try
			{
				hostName = mi.getInvocationContext().getInvoker()
						.getServerHostName();
				logger
						.log(Level.FINEST,"hostname obtained from invocation context : {0}",
								hostName);
			}
			catch (Exception ex)
			{
				// Any failure along the invocation-context chain records the host as "unKnown"
				// rather than aborting the record.
				hostName = "unKnown";
			}

			optnAuditRecRow
					.set("HOSTNAME", hostName);

			// context for this request.
			EnterpriseContext entCtx = (EnterpriseContext) mi
					.getEnterpriseContext();
            BeanMetaData beanMetaData = container.getBeanMetaData();
            InstancePool pool = null;
			// if a context is already associated, retain it otherwise 
            // get an instance from pools
            if (entCtx == null) {
			try
			{
			if (beanMetaData instanceof EntityMetaData)
			{
				logger.log(Level.FINEST,"Entity Bean context null: shouldn't be here");
			}
			else if (((SessionMetaData) beanMetaData).isStateless())
			{
				logger
						.log(Level.FINEST,"Stateless Session Bean : getting the context");
				pool = ((StatelessSessionContainer) container)
						.getInstancePool();
				entCtx = pool.get();

			}
			else
			{
				logger.log(Level.INFO,  "Stateful Session Bean : getting the context");
				pool = ((StatefulSessionContainer) container)
						.getInstancePool();
				entCtx = pool.get();

			}
			}
			catch (Exception ex)
			{
				logger.log(Level.SEVERE,"Exception while getting the enterprise context :",ex);
			}
            } 
			// The bean instance's class supplies RESOURCENAME. A context taken from the pool
			// goes back to it.
			Object bean = entCtx.getInstance();
			Class beanClass = bean.getClass();
			// pool is non-null only when a context was borrowed above, so a context that came with
			// the invocation is never freed here.
			if (pool != null)
			{
				pool.free(entCtx);
			}
			optnAuditRecRow.set("RESOURCENAME",AuditUtil.getClassNameFromPackage(beanClass.getName()));

			auditRecDO.addRow(optnAuditRecRow);
			auditRecDO.addRow(auditRecRow);

			// A null argument array is treated as a call with no arguments.
			Object[] args = mi.getArguments();
			if (args == null)
			{
				args = new Object[0];
			}

			// The loop index becomes part of each property name, so the third argument is recorded
			// under "args2".
			for (int i = 0; i < args.length; i++)
			{
				auditRecDO.addRow(getAuditOperationProperties(auditRecRow,
						args[i], i));
			}

			// For entity beans, the primary key is cast to Row and each field value
			// AuditUtil.getFieldValues reads from it becomes one AuditResourceProp row named after
			// that field.
			if (beanMetaData instanceof EntityMetaData)
			{
				EJBContext ejbCtx = entCtx.getEJBContext();
				Row beanKey = (Row) ((EntityContext) ejbCtx).getPrimaryKey();
				if (beanKey != null)
				{
					logger
					.log(Level.FINEST,"Entity Bean: Bean Key {0}",
							beanKey);
					Properties resourceProps = AuditUtil.getFieldValues(beanKey
							.getClass(), beanKey);
					if (resourceProps != null)
					{
						Enumeration enu = resourceProps.keys();
						Object key = null;
						while (enu.hasMoreElements())
						{
							key = enu.nextElement();
							auditResPropRow = new Row(
									"AuditResourceProp");
							auditResPropRow.set("AUDITID",
									auditRecRow.get("AUDITID"));
							auditResPropRow.set(
									"PROPERTYNAME", key);
							auditResPropRow.set(
									"PROPERTYVALUE",resourceProps.get(key));
							logger.log(Level.FINEST,"Resource Props    {0}",auditResPropRow);
							auditRecDO.addRow(auditResPropRow);
						}

					}
				}
			}

		}
		catch (Exception ex)
		{
			// Errors are only logged, so the caller receives the DataObject with whatever rows
			// were added before the failure, or null if it was never constructed.
			logger.log(Level.SEVERE,"Exception in constructing audit record",ex);
		}
		logger.exiting("AuditInterceptor", "processInvocation");
		return auditRecDO;
	}

	/**
	 * gets the exception details an appends it to the audit record so that it
	 * can be stored.
	 */
	private Row getAuditResultProperties(Row optnARRow, Throwable t)
	{
		Row auditResultProp = null;
		try
		{
			// Yields a single row named exceptionCause; if building it throws, null is returned.
			auditResultProp = new Row(
					"AuditResultProperty");
			auditResultProp.set("AUDITID", optnARRow
					.get("AUDITID"));
			auditResultProp.set("PROPERTYNAME","exceptionCause");
			// An EJBException of this J2EE version keeps its cause apart from getCause().
			Throwable cause = (t instanceof EJBException) ? ((EJBException) t)
					.getCausedByException() : t.getCause();
			if (cause != null)
			{
				auditResultProp.set("PROPERTYVALUE",cause.toString());
			}
			else
			{
				auditResultProp.set("PROPERTYVALUE","NULL");
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"Exception occred while constructing result properties",e);
		}
		return auditResultProp;
	}
    
	/**
	 * Gets the arguments passed to the bean method which can be used for audit
	 */
	private Row getAuditOperationProperties(Row auditRecRow, Object arg,
			int argIndex)
	{
		Row auditOperPropRow = new Row(
				"AuditOperProperty");

		auditOperPropRow.set("AUDITID", auditRecRow
				.get("AUDITID"));

		// A null argument is recorded as the string "NULL", so a null second argument gives name
		// "args1" and value "NULL".
		if (arg == null)
		{
			auditOperPropRow.set("PROPERTYNAME", "args"+ argIndex);
			auditOperPropRow.set("PROPERTYVALUE","NULL");
			return auditOperPropRow;
		}

		// a String argument is stored as its own value
		if (arg instanceof String)
		{
			auditOperPropRow.set("PROPERTYNAME", "args"+ argIndex);
			auditOperPropRow.set("PROPERTYVALUE",arg);
			return auditOperPropRow;
		}

		Class argClass = arg.getClass();
		logger
				.log(Level.FINEST,"argument object class identified as {0}", argClass);

		// Arrays skip the field walk and go straight to the class-name values set below.
		if (!(arg instanceof Object[]))
		{
			Properties props = AuditUtil.getFieldValues(argClass, arg);
			if (props != null)
			{
				Enumeration en = props.propertyNames();
				// Field names are prefixed with the argument position, so a field "id" of the
				// first argument is named "args0.id".
				String prefix = "args" + argIndex + ".";
                                String key1 = null;
                                String key2 = null;
                                String value = null;
				while (en.hasMoreElements())
				{
					key1 = (String) en.nextElement();
                                        value =   props.getProperty(key1);
                                        if (value != null && !value.equals(""))
                                                {
				    		key2 = prefix + key1;
						auditOperPropRow.set("PROPERTYNAME", key2);
						auditOperPropRow.set("PROPERTYVALUE",value);
                                                }
				}
			}

		}
		// These are the values the row ends with: for an Integer first argument the name is
		// "args0" and the value "java.lang.Integer"; a String[] gives "[Ljava.lang.String;".
		auditOperPropRow.set("PROPERTYNAME", "args"
				+ argIndex);
		auditOperPropRow.set("PROPERTYVALUE", argClass
				.getName());
		return auditOperPropRow;

	}

	/**
	 * retrieves the declaring class, method and arguments of the invocation
	 * 
	 * @param invocation
	 *            Invocation
	 */

	private Hashtable getMethodDetails(Invocation invocation)
	{
		logger.entering("AuditInterceptor", "getMethodDetails");

		// used to store the metod details
		Hashtable hash = new Hashtable();
		Class clazz = null;
		Method method = null;
		Object args[] = null;

		try
		{

			// Each key goes in only when its value is non-null, because Hashtable rejects null
			// values.
			clazz = invocation.getMethod().getDeclaringClass();
			if (clazz != null)
			{
				hash.put("class", clazz);
			}

			// get Method
			method = invocation.getMethod();
			if (method != null)
			{
				hash.put("method", method);
			}

			// get Arguments
			args = invocation.getArguments();
			if (args != null)
			{
				hash.put("args", args);
			}

		}
		catch (Exception excp)
		{
			// A failure leaves a partly filled table, which doAudit still passes on.
			logger.log(Level.SEVERE,"Exception while getting method details from Invocation Object",excp);
		}

		return hash;
	}

	/**
	 * retrieves the invoked method name
	 * 
	 * @param invocation
	 *            Invocation
	 */

	private String getInvokedMethodName(Invocation invocation)
	{
		String clazzName = null;
		try
		{
			// Class.toString adds a "class " or "interface " prefix, and the method signature is
			// appended directly with no separator.
			clazzName = invocation.getMethod().getDeclaringClass().toString();
			clazzName = clazzName.concat(invocation.getMethod().toString());
		}
		catch (Exception excp)
		{
			// On failure the method returns null, which the callers' log concatenation prints as
			// "null".
			logger.log(Level.SEVERE,"Exception while getting method name from invocation object ",excp);
		}
		return clazzName;
	}
}
