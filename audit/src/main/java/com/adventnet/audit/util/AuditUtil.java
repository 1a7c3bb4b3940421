/*
 * Static helpers for the audit module: they load an audit configuration and its child rows, turn
 * an object's declared fields into Properties, and evaluate selector-style criteria against a
 * property table. Three getters each look up a persistence bean home through JNDI and cache the
 * created bean in a static field, so the lookup repeats only until a create succeeds.
 * getAuditConfiguration sends its query through the cached-persistence getter. The nested parser
 * binds each identifier of an already parsed selector from a Hashtable, then evaluates the parsed
 * expression to a boolean.
 */
package com.adventnet.audit.util;

import com.adventnet.audit.AuditException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.InvalidSelectorException;
import javax.naming.InitialContext;

import org.jboss.mq.selectors.Identifier;

public class AuditUtil
{
    private static Logger logger=Logger.getLogger(AuditUtil.class.getName());
    /**
     * Set only by getPersistence after a successful create; stays null after a failed lookup, so
     * the next call tries again.
     */
    private static PersistenceRemote persistence = null;
    private static PersistenceRemote purePersistenceLite = null;
    private static PersistenceRemote pureCachedPersistence = null;

    /**
     * Builds a single query that returns the AuditConfig rows matching both moduleName and tcid,
     * together with the rows of five dependent tables.
     */
    public static DataObject getAuditConfiguration(String moduleName , String tcid ) throws AuditException
    {
        Criteria cri = new Criteria (new Column("AuditConfig","MODULENAME"),moduleName,0);
        cri = cri.and(new Column("AuditConfig","TCID"),tcid,0);

        String[] auditConfigCol = {"ID"};

        // Each join links AuditConfig.ID to the AUDITCONFIG_ID column of a child table; all five
        // joins share the one-element auditConfigCol array.
        Join ac_atc = new Join("AuditConfig", "AuditTableConfig", auditConfigCol, new String[]{"AUDITCONFIG_ID"}, 1);
        Join ac_al = new Join("AuditConfig", "AuditLevel", auditConfigCol, new String[]{"AUDITCONFIG_ID"}, 1);
        Join ac_anc = new Join("AuditConfig", "AuditNotifyCriteria", auditConfigCol, new String[]{"AUDITCONFIG_ID"}, 1);
        Join ac_asl = new Join("AuditConfig", "AuditSeverityLevel", auditConfigCol, new String[]{"AUDITCONFIG_ID"}, 1);
        Join ac_acp = new Join("AuditConfig", "AuditConfigProperty", auditConfigCol, new String[]{"AUDITCONFIG_ID"}, 1);

        SelectQuery sQ = new SelectQueryImpl(new Table("AuditConfig"));
        sQ.addSelectColumn(new Column("AuditConfig", "*"));
        sQ.addSelectColumn(new Column("AuditTableConfig", "*"));
        sQ.addSelectColumn(new Column("AuditLevel", "*"));
        sQ.addSelectColumn(new Column("AuditConfigProperty", "*"));
        sQ.addSelectColumn(new Column("AuditNotifyCriteria", "*"));
        sQ.addSelectColumn(new Column("AuditSeverityLevel", "*"));

        sQ.addJoin(ac_atc);
        sQ.addJoin(ac_al);
        sQ.addJoin(ac_anc);
        sQ.addJoin(ac_asl);
        sQ.addJoin(ac_acp);
        sQ.setCriteria(cri);

        try
        {
            // If the cached-persistence lookup failed, the getter returns null and this call
            // throws NullPointerException, which the catch below wraps as an AuditException.
            return getPureCachedPersistence().get(sQ);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE,"Exception while retrieving audit configuration",e);
            throw new AuditException(e.getMessage(),e);
        }
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.Foo" gives "Foo"; with no dot, lastIndexOf
     * gives -1, so substring(0) returns the whole string.
     */
    public static String getClassNameFromPackage(String fullName)
    {
        if(fullName==null)
        {
            return null;
        }

        return fullName.substring(fullName.lastIndexOf(".")+1);
    }

    /**
     * Reads only the fields declared by argClass itself, not inherited ones. Returns null when
     * argObj is null or argClass declares no fields.
     */
    public static Properties getFieldValues (Class argClass, Object argObj)
    {
        logger.log(Level.FINEST, "Get FieldValues :{0}" ,argObj);
        if(argObj==null)
        {
            return null;
        }

        Properties resProps = null;
        try
        {
            Field[] flds = argClass.getDeclaredFields();
            String[] fldNames = new String [flds.length];

            for (int j = 0 ; j < flds.length ;j++)
            {
                // Made accessible so that private fields can be read; flds and fldNames share the
                // same index, which the second loop relies on.
                flds[j].setAccessible( true );
                fldNames[j] = flds[j].getName();
            }

            if (fldNames.length == 0)
            {
                return null;
            }

            resProps = new Properties();
            for(int i=0;i<fldNames.length;i++)
            {
                Object value = flds[i].get(argObj);

                if(value !=  null)
                {
                    // An object array becomes the concatenated toString of its non-null elements
                    // with no separator, e.g. {"a", null, "b"} gives "ab". Primitive arrays such
                    // as int[] are not Object[], so they are stored as the array object itself.
                    if(value instanceof Object[])
                    {
                        Object[] arr = (Object[])value;
                        String str = "";
                        for(int j=0;j<arr.length;j++)
                        {
                            if(arr[j]!=null)
                            {
                                str=str.concat(arr[j].toString());
                            }
                        }

                        // str can never be null here, so only an empty concatenation is left out
                        // of the result.
                        if((str!=null) && !(str.equals("")))
                        {
                            resProps.put(fldNames[i], str);
                        }
                    }
                    else
                    {
                        // The raw value object is stored, not its string form, so callers may find
                        // non-String values in this Properties.
                        resProps.put(fldNames[i], value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure on any field, such as argObj not being an instance of argClass, ends the
            // loop; the properties collected so far are still returned.
            logger.log(Level.SEVERE,"Exception while getting the field values :{0}",e);
        }
        return resProps;
    }

    /**
     * Unlike the two pure getters, this one throws AuditException when the lookup or create fails,
     * rather than returning null.
     */
    public static PersistenceRemote getPersistence() throws AuditException
    {
        if(persistence!=null)
        {
            return persistence;
        }
        try
        {
            InitialContext jndiContext = new InitialContext();
            PersistenceRemoteHome persHome = (PersistenceRemoteHome)jndiContext.lookup("Persistence");
            persistence = persHome.create();
            return persistence;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE,"Exception while getting persistence handle",e);
            throw new AuditException(e.getMessage(),e);
        }
    }

    /**
     * Returns null if the lookup or create fails; the error is only logged, and the next call
     * retries.
     */
    public static PersistenceRemote getPurePersistenceLite()
    {
        if(purePersistenceLite!=null)
        {
            return purePersistenceLite;
        }
        try
        {
            InitialContext context = new InitialContext();
            PersistenceRemoteHome prh = (PersistenceRemoteHome)context.lookup("PurePersistenceLite-NT");
            purePersistenceLite = prh.create();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE,"Exception occured while looking up purePersistenceLite bean :",e);
        }
        return purePersistenceLite;
    }


    /**
     * Same caching and null-on-failure behaviour as getPurePersistenceLite, but for the bean that
     * getAuditConfiguration queries.
     */
    public static PersistenceRemote getPureCachedPersistence()
    {
        if(pureCachedPersistence!=null)
        {
            return pureCachedPersistence;
        }
        try
        {
            InitialContext context = new InitialContext();
            PersistenceRemoteHome prh = (PersistenceRemoteHome)context.lookup("PureCachedPersistence");
            pureCachedPersistence = prh.create();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE,"Exception occured while looking up pureCachedPersistence bean :",e);
        }
        return pureCachedPersistence;
    }

    // Evaluates a selector-style criteria string against a table of property values.
    private static class CriteriaParser extends org.jboss.mq.selectors.Selector
    {
        private Logger logger;
        public CriteriaParser(String cri) throws InvalidSelectorException
        {
            super(cri);
            logger=Logger.getLogger(CriteriaParser.class.getName());
            logger.log(Level.FINEST,"Criteria parser constructor called with criteria : {0}",cri);
        }

        /**
         * Fills the inherited identifiers from props, then evaluates the inherited parsed result.
         * Only values whose exact class is Boolean, String, Double, Float, Integer, Long, Short or
         * Byte are accepted; subclasses or other types throw.
         */
        public boolean matches(Hashtable props) throws Exception
        {
            logger.log(Level.FINEST,"CriteriaParser.matches called with property hashtable : "+props);
            try
            {
                Iterator i=identifiers.values().iterator();
                while(i.hasNext())
                {
                    Identifier id=(Identifier)i.next();
                    Object find=props.get(id.getName());
                    if(find==null)
                    {
                        // An identifier missing from props is reset to null, so a value bound by
                        // an earlier call is not reused.
                        id.setValue(null);
                        continue;
                    }

                    Class type=find.getClass();
                    if(!type.equals(java.lang.Boolean.class) && !type.equals(java.lang.String.class) &&
                            !type.equals(java.lang.Double.class) && !type.equals(java.lang.Float.class) &&
                            !type.equals(java.lang.Integer.class) && !type.equals(java.lang.Long.class) &&
                            !type.equals(java.lang.Short.class) && !type.equals(java.lang.Byte.class))
                    {
                        logger.log(Level.WARNING,"Exception in CriteriaParser matches : Bad Property type {0}",type);
                        throw new Exception("Exception in CriteriaParser matches : Bad property type ");
                    }
                    id.setValue(find);
                }

                Object res;
                // A bare identifier yields its bound value, an operator is evaluated through
                // apply, and anything else is treated as a constant result.
                if(result.getClass().equals(org.jboss.mq.selectors.Identifier.class))
                {
                    res = ((org.jboss.mq.selectors.Identifier)result).getValue();
                }
                else if(result.getClass().equals(org.jboss.mq.selectors.Operator.class))
                {
                    res=((org.jboss.mq.selectors.Operator)result).apply();
                }
                else
                {
                    res=result;
                }
                // A null outcome, for example from an identifier that props did not supply, counts
                // as no match instead of an error.
                if(res==null)
                {
                    return false;
                }

                // Any non-Boolean outcome, such as a bare String identifier, is rejected, because
                // only a Boolean can decide a match.
                if(!res.getClass().equals(java.lang.Boolean.class))
                {
                    logger.log(Level.WARNING,"Exception in CriteriaParser matches : Bad object type {0}",res);
                    throw new Exception("Exception in CriteriaParser matches : Bad object type ");
                }
                return ((Boolean)res).booleanValue();
            }
            catch(java.lang.Error e)
            {
                // Errors raised during evaluation are swallowed and reported as a non-match.
                logger.log(Level.SEVERE,"Error caught in criteraParser.matches. Invalid string in CriteriaParser",e);
                return false;
            }
            catch(Exception e)
            {
                // Exceptions, including the bad-type ones thrown above, are logged and then
                // rethrown to the caller.
                logger.log(Level.SEVERE,"Exception in CriteriaParser.matches : ",e);
                throw e;
            }
        }
    }
}
