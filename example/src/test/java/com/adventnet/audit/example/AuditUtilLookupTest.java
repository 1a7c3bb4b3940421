/*
 * Checks how AuditUtil finds the persistence bean through JNDI. It runs after
 * AuditExample.startNaming, with nothing bound. First it checks that a configuration lookup and
 * getPersistence throw AuditException, while the two pure lookups give null. It then binds the
 * beans and removes their JNDI names. The same instances still come back, which shows that
 * AuditUtil keeps the beans it has found.
 */
package com.adventnet.audit.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.adventnet.audit.AuditException;
import com.adventnet.audit.util.AuditUtil;
import com.adventnet.persistence.ejb.PersistenceRemote;

import javax.naming.InitialContext;

import org.junit.Test;

/**
 * The persistence bean lookups of AuditUtil, unbound and then bound
 */
public class AuditUtilLookupTest
{
    @Test
    public void unboundLookupsFailAndFoundBeansAreKept() throws Exception
    {
        // These failures rely on AuditUtil having kept no bean yet, since the second half shows it
        // keeps the beans it finds.
        AuditExample.startNaming();
        try
        {
            // With no persistence bean bound, even a configuration lookup fails with
            // AuditException.
            AuditUtil.getAuditConfiguration(AuditExample.MODULE, AuditExample.TIER);
            fail("configuration without a persistence bean");
        }
        catch (AuditException expected)
        {
        }
        try
        {
            AuditUtil.getPersistence();
            fail("Persistence is not bound");
        }
        catch (AuditException expected)
        {
        }
        // Unlike getPersistence, these two lookups report a missing bean as null instead of
        // throwing.
        assertNull(AuditUtil.getPurePersistenceLite());
        assertNull(AuditUtil.getPureCachedPersistence());

        AuditExample.bindPersistence();
        PersistenceRemote persistence = AuditUtil.getPersistence();
        PersistenceRemote lite = AuditUtil.getPurePersistenceLite();
        PersistenceRemote cached = AuditUtil.getPureCachedPersistence();
        assertNotNull(persistence);
        assertNotNull(lite);
        assertNotNull(cached);
        InitialContext context = new InitialContext();
        // These are the three JNDI names AuditUtil looks up. Once they are unbound, the same
        // instances can only come from what AuditUtil kept.
        context.unbind("Persistence");
        context.unbind("PurePersistenceLite-NT");
        context.unbind("PureCachedPersistence");
        assertSame(persistence, AuditUtil.getPersistence());
        assertSame(lite, AuditUtil.getPurePersistenceLite());
        assertSame(cached, AuditUtil.getPureCachedPersistence());
    }
}
