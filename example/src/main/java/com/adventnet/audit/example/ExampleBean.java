/*
 * A bean class whose only state is a static call counter, so one class can serve both the
 * stateless and the entity container. greet, fail and ejbFindByPrimaryKey are its business
 * methods, and every lifecycle method is empty.
 */
package com.adventnet.audit.example;

import com.adventnet.persistence.Row;

import java.io.IOException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.resource.spi.SecurityException;

/**
 * The example's tiny bean, deployed as a stateless session bean and as an
 * entity bean alike
 */
public class ExampleBean implements SessionBean, EntityBean
{
    /**
     * Business method calls so far.
     */
    public static int calls = 0;

    /**
     * note and extra are unused; they only give the call more arguments to record.
     */
    public String greet(String name, Object note, Object extra)
    {
        calls++;
        return "Hello " + name;
    }

    /**
     * Throws the failure named: "ejb", "security", or any other.
     */
    public void fail(String failure) throws Exception
    {
        calls++;
        if (failure.equals("ejb"))
        {
            // The wrapped IllegalStateException is the cause that the tests expect to see
            // recorded.
            throw new EJBException("failed", new IllegalStateException("no stock"));
        }
        if (failure.equals("security"))
        {
            // This is javax.resource.spi.SecurityException, not the java.lang one.
            throw new SecurityException("not allowed");
        }
        throw new IOException(failure);
    }

    public Row ejbFindByPrimaryKey(Row key)
    {
        calls++;
        // Returns the key unchanged, so a home call hands the caller's own row back.
        return key;
    }

    public void ejbCreate()
    {
    }

    public void setSessionContext(SessionContext context)
    {
    }

    public void setEntityContext(EntityContext context)
    {
    }

    public void unsetEntityContext()
    {
    }

    public void ejbLoad()
    {
    }

    public void ejbStore()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbRemove()
    {
    }
}
