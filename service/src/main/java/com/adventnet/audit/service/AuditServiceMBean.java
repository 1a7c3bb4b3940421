/*
 * Management interface of the audit service. It has JNDI name, method invocation audit, and
 * application name attributes. It also has operations that set buffer sizes for a module, tier,
 * and audit table, and save them. Extending ServiceMBean brings the JBoss create, start, stop and
 * destroy lifecycle.
 */
package com.adventnet.audit.service;

import javax.naming.NamingException;

import org.jboss.system.ServiceMBean;

/**
 * Management interface of <code>AuditService</code>: its attributes and
 * operations, with the JBoss service lifecycle
 */
public interface AuditServiceMBean extends ServiceMBean
{
    public void setJndiName(String jName) throws NamingException;

    public String getJndiName() throws NamingException;

    public void setMethodInvocationAudit(boolean flag) throws Exception;

    public boolean getMethodInvocationAudit() throws Exception;

    public void setApplicationName(String appname) throws Exception;

    public String getApplicationName() throws Exception;

    public void setBufferSize(String modulename, String tcid, String audittablename, int buffersize) throws Exception;

    public void saveBuffer(String modulename, String tcid) throws Exception;

    /**
     * The default buffer size has its own setter and save operation, apart from the sizes set per
     * module, tier and table.
     */
    public void setDefaultBufferSize(int size) throws Exception;

    public void saveDefaultBuffer() throws Exception;
}
