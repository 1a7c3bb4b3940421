/*
 * Runs as a managed service that makes itself reachable through JNDI and exposes audit controls.
 * The create, destroy, start and stop lifecycle methods only log at FINEST. The method-audit
 * toggle writes a static flag on AuditInterceptor, so it acts outside this instance. The buffer
 * operations look up an Audit instance by module and tcid, while the default variants pass nulls
 * and always target the OperationAuditRecord table.
 */
package com.adventnet.audit.service;

import com.adventnet.audit.Audit;
import com.adventnet.audit.AuditException;
import com.adventnet.audit.interceptor.AuditInterceptor;
import com.adventnet.service.ServiceMBeanSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.naming.NonSerializableFactory;

public class AuditService extends ServiceMBeanSupport implements AuditServiceMBean
{
    private  static  Logger logger  =  Logger.getLogger(AuditService.class.getName());
    /**
     * Holds the default name, but nothing is bound in JNDI until setJndiName runs.
     */
    private String jndiname = "AuditService";
    private String applicationname;

    public AuditService()
    {
    }

    public void createService() throws Exception
    {
        logger.log(Level.FINEST,"AuditService createService called");
    }

    public void destroyService() throws Exception
    {
        logger.log(Level.FINEST,"AuditService destroyService called");
    }

    public void startService() throws AuditException
    {
        logger.log(Level.FINEST,"AuditService startService called."
                       +" Populating the default audit configuration");
    }

    public void stopService()
    {
        logger.log(Level.FINEST,"AuditService stopService called");
    }

    /**
     * Registers the live object with NonSerializableFactory under the name, then binds a Reference
     * whose "nns" address carries that same name and names the factory class, so a JNDI lookup is
     * resolved by the factory into this object.
     */
    public void setJndiName(String jName) throws NamingException
    {
        jndiname = jName;
        InitialContext ic = new InitialContext();
        // Bind this non-serializable instance through a reference resolved by NonSerializableFactory
        NonSerializableFactory.rebind(jndiname,this);
        javax.naming.StringRefAddr addr = new javax.naming.StringRefAddr("nns",jndiname);
        javax.naming.Reference ref = new javax.naming.Reference(this.getClass().getName(),addr,NonSerializableFactory.class.getName(),null);
        ic.rebind(jndiname,ref);
    }

    public String getJndiName() throws NamingException
    {
        return jndiname;
    }

    public void setMethodInvocationAudit(boolean flag) throws Exception
    {
        // Static field, so the change applies process-wide to every AuditInterceptor, not just to
        // this service.
        AuditInterceptor.enableMethodLevelAudit = flag;
        logger.log(Level.INFO,"MethodInvocation audit set to {0}",Boolean.valueOf(flag) );
    }
    public boolean getMethodInvocationAudit() throws Exception
    {
        return AuditInterceptor.enableMethodLevelAudit;
    }
    public void setApplicationName(String appname) throws Exception
    {
        applicationname = appname;
    }
    public String getApplicationName() throws Exception
    {
        return applicationname;
    }

    public void setBufferSize(String modulename,String tcid,String audittablename,int buffersize) throws Exception
    {
        // Resolves the Audit instance for this module and tcid pair, then sizes the buffer of the
        // named audit table only.
        Audit instance = Audit.getInstance(modulename,tcid);
        instance.setBufferSize(audittablename,buffersize);
    }
    public void saveBuffer(String modulename,String tcid) throws Exception
    {
        Audit instance = Audit.getInstance(modulename,tcid);
        instance.saveBuffer();
    }
    public void setDefaultBufferSize(int size) throws Exception
    {
        // Both nulls go to Audit.getInstance, and the table name is fixed here rather than taken
        // from the caller.
        Audit instance = Audit.getInstance(null,null);
        instance.setBufferSize("OperationAuditRecord",size);
    }
    public void saveDefaultBuffer() throws Exception
    {
        Audit instance = Audit.getInstance(null,null);
        instance.saveBuffer();
    }
}
