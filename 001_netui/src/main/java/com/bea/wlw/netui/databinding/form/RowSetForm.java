package com.bea.wlw.netui.databinding.form;

import com.bea.wlw.netui.pageflow.FormData;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.cache.PropertyCache;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.exception.LocalizedIllegalStateException;
import com.bea.wlw.netui.util.logging.Logger;
import com.bea.wlw.netui.util.type.TypeUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import weblogic.jdbc.rowset.RowSetClob;
import weblogic.jdbc.rowset.WLCachedRowSet;

/**
 * A {@link FormData} object intended for use in working with a
 * {@link javax.sql.RowSet RowSet}.
 * Application developers are expected to build their own
 * <code>RowSetForm</code>s by extending this class and providing public getters
 * and setters on the fields they want to make available to the JSP page for
 * databinding.
 * 
 * For example, if you have a table like the following...
 *
 * <textarea rows="7" cols="40" readonly="true" wrap="off">
 * Tables:
 * Name                          Null     Type
 * ----------------------------- -------- ----------------------------
 * EMPNO                         NOT NULL NUMBER(4)
 * ENAME                                  VARCHAR2(10)
 * DEPTNO                                 NUMBER(2)
 * </textarea>
 *
 * <p>you might create a <code>RowSetForm</code> like this:</p>
 * 
 * <pre>
 * public class EmployeeForm
 *         extends RowSetForm
 * {
 *     private int empno;
 *     private int deptno;
 *     
 *     public int getEmpno()
 *     {
 *         return this.empno;
 *     }
 *     
 *     public void setEmpno(int empno)
 *     {
 *         this.empno = empno;
 *         registerChange("empno");
 *     }
 *     
 *     public int getDeptno()
 *     {
 *         return this.deptno;
 *     }
 *     
 *     public void setDeptno(int deptno)
 *     {
 *         this.deptno = deptno;
 *         registerChange("deptno");    
 *     }
 * }
 * </pre>
 * 
 * <p>In this example, the <code>DEPTNO</code> and <code>EMPNO</code> database
 * columns can be seen and modified via the
 * <code>RowSetForm</code>.
 * </p>
 */
public abstract class RowSetForm
        extends FormData
{
    /* debugging trace support */
    private static final Debug	debug = Debug.getInstance(RowSetForm.class);
    /**
     * Used for warnings about failed introspection, failed inserts and updates, failed loads, and
     * setter problems.
     */
    private static final Logger logger = Logger.getInstance(RowSetForm.class);

    /* the cache of all the properties from the bean pattern */
    private static final PropertyCache cache = new PropertyCache();

    /* the list of properties */
    private List		properties = null;

    /* the list of properties modified during the Page Flow lifecycle */
    private List		changes = null;

    /**
     * Creates a new <code>RowSetForm</code> instance.
     * This base class reflects over the derived and collects the properties.
     */
    public RowSetForm() {
        // Introspection failures are only logged, so construction never fails for them; properties
        // then stays null and later lookups cannot find any property.
        try {
            // Introspects getClass(), the concrete subclass, so the subclass's getters and setters
            // are collected, not only this class's.
            bootstrapProperties();
        } catch(Exception e) {
            logger.warn("Error bootstrapping properties on RowSetForm of type \""
                        + this.getClass().getName() + "\"", e);
        }
    }

    /**
     * An empty method that can be overridden by the RowSetForm to opt-in to the
     * lifecycle of writing a value from the Database and into the FormBean after
     * it has been read.  For example, you can choose to pass the value along,
     * or to parse it &amp; modify it, etc.
     * 
     * @param column	The name of the column.
     * @param rowSetValue	The value read from the RowSet.
     * @return		The value to be inserted into the FormBean.
     */
    protected Object writeForm(String column, Object rowSetValue) {
        return rowSetValue;
    }

    /**
     * An empty method that can be overridden by the RowSetForm to opt-in to the
     * lifecycle of writing a value from the FormBean and into the Database.
     * In a similar manner to modifying values in writeForm, this allows you
     * to choose to pass a value to the RowSet modified (or not) from the FormBean
     * or to use the value from the Rowset itself before it was changed.
     * 
     * @param column	The column being written to.
     * @param formValue	The value read from the FormBean.
     * @param rowSetValue	The value of the column in the RowSet before it is written to.
     * @return		The value to be inserted into the database.
     */
    protected Object writeRowSet(String column, Object formValue, Object rowSetValue) {
        return formValue;
    }

    /**
     * Writes the array of modified properties the fields on the <code>rowSet</code>
     * provided.
     * @param rowSet	The rowSet in which to update the fields.
     */
    public void applyInsertValuesToRowSet(RowSet rowSet)
            throws RowSetFormException {
        // Null means registerChange has not run since construction or the last clearChangedValues,
        // so nothing is written and insertRow is not called.
        if(changes == null) {
            // there's no form data
            return;
        } else if(rowSet == null) {
            return;
        } else if(!(rowSet instanceof WLCachedRowSet)) {
            // Only WLCachedRowSet is accepted, matching the other apply methods.
            RowSetFormException rsf =
                    new RowSetFormException("The RowSetForm can not handle a RowSet of type \""
                                            + rowSet.getClass().getName()
                                            + "\"; the RowSet must be an instance of "
                                            + "weblogic.jdbc.rowset.WLCachedRowSet");
            rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_invalidRowSetType",
                        new Object[]{rowSet.getClass().getName()}));
            throw rsf;
        }

        try {
            Iterator iterator = changes.iterator();
            String name = null;
            Object value = null;
            while(iterator.hasNext()) {
                // The list keeps every registerChange call, so a property set twice is written
                // twice; each write reads the property's current value, so the result is the same.
                name = (String)iterator.next();
                // Property lookup ignores case, and convertToRowSetObject must also find a column
                // of this name ignoring case, or a RowSetFormException ends the insert.
                Object v = getPropertyValue(name);

                // Given that we don't know what value type the setter takes;
                // leave that up to the engine to get a value of jdbc compilant
                // type.
                value = convertToRowSetObject(rowSet, name, v);
                if(debug.ON) {
                    debug.out("name: " + name +" value: " + value);
                }

                // writeRowSet sees the converted value and the column's current value; whatever it
                // returns is what gets written.
                value = writeRowSet(name, value, rowSet.getObject(name));
                rowSet.updateObject(name, value);
            }
            // Under JDBC, insertRow needs the cursor on the insert row; this method never moves it
            // there, so the caller must.
            rowSet.insertRow();
            // Returns the cursor from the insert row to the row it was on before.
            rowSet.moveToCurrentRow();
            if(debug.ON) {
                debug.out("create RowSet: " + rowSet.toString());
            }
            return;
        } catch(Exception e) {
            // Already-built RowSetFormExceptions pass through unchanged so they are not wrapped
            // twice; anything else is wrapped, logged and given a localized message.
            if(e instanceof RowSetFormException) {
                throw (RowSetFormException)e;
            } else {
                RowSetFormException rsf =
                        new RowSetFormException("An exception occurred inserting values into a RowSet from a"
                                                + " RowSetForm of type \"" + this.getClass().getName() + "\".", e);
                rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_insertError",
                            new Object[]{e}));
                logger.warn(rsf.getMessage(), e);
                throw rsf;
            }
        }
    }

    /**
     * Writes the changed properties into the first row only. A null row set is ignored and any
     * type other than WLCachedRowSet is rejected.
     */
    public void applyUpdateValuesToRowSet(RowSet rowSet)
            throws RowSetFormException {
        if(rowSet == null) {
            // there's no row set to update -- silently abandon the attempt and return.
            return;
        } else if(!(rowSet instanceof WLCachedRowSet)) {
            // throw an exception if this isn't a WLCachedRowSet
            RowSetFormException rsf =
                    new RowSetFormException("The RowSetForm can not handle a RowSet of type \""
                                            + rowSet.getClass().getName()
                                            + "\"; the RowSet must be an instance of "
                                            + "weblogic.jdbc.rowset.WLCachedRowSet");
            rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_invalidRowSetType",
                        new Object[]{rowSet.getClass().getName()}));
            throw rsf;
        }

        try {
            if(debug.ON) {
                debug.out("apply values to RowSet: " + rowSet.toString());
            }

            // move to the first row; only update it when there are changes to apply
            if(rowSet.absolute(1) && changes != null) {
                String name = null;
                Object value = null;
                Iterator iterator = changes.iterator();
                while(iterator.hasNext()) {
                    name = (String)iterator.next();
                    Object v = getPropertyValue(name);

                    value = convertToRowSetObject(rowSet, name, v);
                    if(debug.ON) {
                        debug.out("name: " + name +" value: " + value);
                    }

                    value = writeRowSet(name, value, rowSet.getObject(name));
                    rowSet.updateObject(name, value);
                }
                // Called once after every changed column has been set, so all changes go into the
                // row together.
                rowSet.updateRow();
                if(debug.ON) {
                    debug.out("updated RowSet: " + rowSet.toString());
                }
                return;
            } else {
                if(debug.ON) {
                    debug.out("There is no next row");
                }
                return;
            }
        } catch(Exception e) {
            if(e instanceof RowSetFormException) {
                throw (RowSetFormException)e;
            }

            RowSetFormException rsf =
                    new RowSetFormException("An exception occurred updating the values of a RowSet from a"
                                            + " RowSetForm of type \"" + this.getClass().getName() + "\".",
                                            e);
            rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_updateError",
                        new Object[]{e}));
            logger.warn(rsf.getMessage(), e);
            throw rsf;
        }
    }

    /**
     * Take the given JavaBeans value, convert it to a JDBC type, and then convert
     * the JDBC type to an object suitable for inserting into a column of the given
     * RowSet.  This method will either return the original <code>beanValue</code>
     * passed to it, or it will return a new instance of an object that is wrapping
     * the <code>beanValue</code>.  Callers of this method should be careful in
     * operating on the return value as it may not represent the original object
     * passed in.
     * 
     * @param rowSet   The RowSet from where the column will come.
     * @param columnName   The column to which we needs to know the value's datatype.
     * @param beanValue    The value we want to insert into the RowSet.
     * @return	The beanValue or an instance of a new object reflecting the same state
     * as the beanValue parameter.
     * @throws Exception	any exceptions thrown by the methods this method calls.
     */
    private Object convertToRowSetObject(RowSet rowSet, String columnName, Object beanValue)
            throws Exception {
        // Nulls return at once, so the column name is not checked against the metadata for them.
        if(beanValue == null) {
            return null;
        }

        ResultSetMetaData rsmd = rowSet.getMetaData();

        int colCount = rsmd.getColumnCount();
        int colPos = 1;
        boolean found = false;
        // Metadata columns are numbered from 1; matching ignores case and the first match wins.
        while(colPos <= colCount) {
            if(rsmd.getColumnName(colPos).equalsIgnoreCase(columnName)) {
                found = true;
                break;
            }
            ++colPos;
        }

        if(!found) {
            // we didn't find the column in the RowSet, so throw the exception
            throw new RowSetFormException("Could not update column \"" + columnName
                                          + "\" the column name was not found in the meta data");
        }

        // For a CLOB column, a String currently held in the row set makes the value go in as a
        // String. Any other non-Clob, non-null value is rejected. Otherwise the value's string
        // form goes into a fresh RowSetClob.
        if(rsmd.getColumnType(colPos) == Types.CLOB) {
            Object rsValue = rowSet.getObject(columnName);
            if(!(rsValue instanceof Clob) && rsValue != null) {
                if(rsValue instanceof String) {
                    // we get the String truncation and other protections
                    return beanValue.toString();
                } else
                // TODO: localize this error message
                // we need to make it so the method to make the JDBC error messages
                // is shared across places that may use them.
                {
                    throw new RowSetFormException("Found a JDBC column named \""
                                                  + columnName
                                                  + "\" whose JDBC type is a CLOB but whose value is an object of type \""
                                                  + rsValue.getClass().getName());
                }
            }

            Clob c = new RowSetClob();
            c.truncate(0);
            c.setString(1, beanValue != null ? beanValue.toString() : null);
            return c;
        }
        return beanValue;
    }

    /**
     * Loads the first row into the form: for every metadata column the value goes through
     * writeForm and then the setter of the property with that name, ignoring case. A column with
     * no such property fails the load and is wrapped in RowSetFormException.
     */
    public void applyValuesToForm(RowSet rowSet)
            throws RowSetFormException {
        if(rowSet == null) {
            // there's no form data
            return;
        } else if(!(rowSet instanceof WLCachedRowSet)) {
            RowSetFormException rsf =
                    new RowSetFormException("The RowSetForm can not handle a RowSet of type \""
                                            + rowSet.getClass().getName()
                                            + "\"; the RowSet must be an instance of "
                                            + "weblogic.jdbc.rowset.WLCachedRowSet");
            rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_invalidRowSetType",
                        new Object[]{rowSet.getClass().getName()}));
            throw rsf;
        }

        // An empty row set leaves the form unchanged.
        if(((WLCachedRowSet)rowSet).size() == 0) {
            // there's no data in the RowSet
            return;
        }

        try {
            // transfer values from the RowSet to into the form bean
            Map row = ((WLCachedRowSet)rowSet).getRows()[0];

            ResultSetMetaData rsmd = rowSet.getMetaData();
            int columnCount = rsmd.getColumnCount();
            for(int i = 1; i <= columnCount; i++) {
                String columnName = rsmd.getColumnName(i);
                if(debug.ON) {
                    debug.out("columnName: " + columnName + " columnValue: " + row.get(columnName));
                }

                Object obj = null;

                if(rsmd.getColumnType(i) == Types.CLOB) {
                    obj = row.get(columnName);
                    if(obj instanceof Clob) {
                        Clob c = (Clob)obj;
                        // CLOB values reach writeForm as Strings; a null CLOB value stays null.
                        obj = c.getSubString(1, (int)c.length());
                    } else if(obj != null) {
                        // TODO: localize this error message
                        // we need to make it so the method to make the JDBC error messages
                        // is shared across places that may use them.
                        throw new RowSetFormException("Found a JDBC column named \""
                                                      + columnName
                                                      + "\" whose JDBC type is a CLOB but whose value is an object of type \""
                                                      + obj.getClass().getName());
                    }
                } else {
                    obj = row.get(columnName);
                }

                // If the subclass setter calls registerChange, as in the class example, loading
                // also records the column as changed until clearChangedValues is called.
                obj = writeForm(columnName, obj);
                setPropertyValue(columnName, obj);
            }
            return;    // success
        } catch(Exception e) {
            if(e instanceof RowSetFormException) {
                throw (RowSetFormException)e;
            }

            RowSetFormException rsf =
                    new RowSetFormException("An exception occurred initializing values in a RowSetForm of "
                                            + "type \"" + this.getClass().getName()
                                            + "\" from a RowSet.", e);
            rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_initializeError",
                        new Object[]{this.getClass().getName()}));
            logger.warn(rsf.getMessage(), e);
            throw rsf;
        }
    }

    /**
     * Invoke this method to clear the changed values in the RowSetForm. This
     * will normally be called after the changes have been applied to a RowSet.
     */
    public void clearChangedValues() {
        // Null is the "no changes" state the apply methods test for; the next registerChange
        // creates a new list.
        changes = null;
    }

    /**
     * Implementing classes of <code>RowSetForm</code> use this to inform the base
     * class of changes.
     * 
     * @param propertyName	the name of the property which has been modified.
     * 
     */
    protected final void registerChange(String propertyName) {
        if(changes == null) {
            changes = new ArrayList();
        }
        // Duplicates are kept, and registration order is the order in which columns are later
        // written.
        changes.add(propertyName);
    }

    /**
     * Method to reflect over the <code>RowSetForm</code> class
     * prepping up the reflective versions of the getters &amp; setter methods
     * that use the bean pattern.
     */
    private void bootstrapProperties()
            throws Exception {
        // Get the bean info.
        BeanInfo info = Introspector.getBeanInfo(this.getClass());

        // Extract the descriptors.
        PropertyDescriptor[] props = info.getPropertyDescriptors();

        // Every introspected property is kept, including read-only and write-only ones, whose
        // missing accessor is stored as null. The list is created lazily, so it stays null if
        // there are no descriptors.
        for(int i = 0; i < props.length; i++) {
            PropertyDescriptor pd = props[i];

            if(properties == null) {
                properties = new ArrayList();
            }
            if(debug.ON) {
                debug.out("found property: " + pd.getName());
            }
            Property p = new Property();
            p.name = pd.getName();
            p.getter = pd.getReadMethod();
            p.setter = pd.getWriteMethod();
            properties.add(p);
            if(debug.ON) {
                debug.out(p.toString());
            }
        }
    }

    /**
     * type must be Property.GET or Property.SET; anything else throws. The returned Method is null
     * when the property lacks that accessor.
     */
    private final Method findMethod(String property, int type)
            throws RowSetFormException {
        Property p = findProperty(property);
        if(type == Property.GET) {
            return p.getter;
        } else if(type == Property.SET) {
            return p.setter;
        }

        LocalizedIllegalStateException ise =
                new LocalizedIllegalStateException("Illegal type; not a property getter or setter: "
                                                   + type);
        ise.setLocalizedMessage(Bundle.getErrorString("RowSetForm_illegalPropertyType",
                    new Object[]{new Integer(type)}));
        throw ise;
    }

    /**
     * Linear search that ignores case, and the first match in introspection order wins. An unknown
     * name throws LocalizedIllegalStateException instead of returning null.
     */
    private final Property findProperty(String name) {
        Property p = null;
        for(int i = 0; i < properties.size(); i++) {
            Property tmp = (Property)properties.get(i);
            if(debug.ON) {
                debug.out("tmp: " + tmp.name + " name: " + name);
            }
            if(tmp.name.equalsIgnoreCase(name)) {
                p = tmp;
                break;
            }
        }
        if(p == null) {
            LocalizedIllegalStateException ise =
                    new LocalizedIllegalStateException("Could not find property named \""
                                                       + name + "\"");
            ise.setLocalizedMessage(Bundle.getErrorString("RowSetForm_couldNotFindProperty",
                        new Object[]{name}));
            throw ise;
        }
        return p;
    }

    private Object getPropertyValue(String name)
            throws Exception {
        if(debug.ON) {
            debug.out("name: " + name);
        }


        Method m = findMethod(name, Property.GET);
        // The null argument array invokes the no-argument getter.
        Object value = m.invoke(this, null);
        if(debug.ON) {
            debug.out("value: " + value);
        }
        return value;
    }

    private void setPropertyValue(String name, Object value)
            throws Exception {
        if(debug.ON) {
            debug.out("property name: " + name + " value: " + value + " type: "
                      + (value != null ? value.getClass().getName() : "null"));
        }

        Method m = findMethod(name, Property.SET);
        // A property without a setter is logged and skipped, so one read-only property does not
        // abort a whole load.
        if(m == null) {
            String msg = "Could not set property \"" + name + "\" on RowSetForm of type \"" + this.getClass().getName() + "\"; could not find setter.";
            logger.warn(msg);
            return;
        }

        try {
            if(debug.ON) {
                debug.out("method: " + m + " value: " + value);
            }

            // We need to allow for a null value to be passed in but
            // the setter method expects a primitive...
            if(value == null && m.getParameterTypes()[0].isPrimitive()) {
                Object objValue = TypeUtils.convertToObject(null,
                                                            m.getParameterTypes()[0]);
                m.invoke(this, objValue);
            } else {
                m.invoke(this, value);
            }
        } catch(IllegalArgumentException iae) {
            // Only IllegalArgumentException is translated here; other reflection exceptions go to
            // the caller, which wraps them.
            RowSetFormException rsf =
                    new RowSetFormException("Error invoking the method \"" + m.getName()
                                            + "\" on an object of type \""
                                            + this.getClass().getName() + "\"."
                                            + "The setter takes a parameter of type \""
                                            + m.getParameterTypes()[0].getName()
                                            + "\" and the actual argument is "
                                            + (value != null ? "of type \""
                               + value.getClass().getName()
                               : "null")
                                            + ".",
                                            iae);
            // A null argument gets its own localized message, because it has no class name to
            // report.
            if(value == null) {
                rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_setPropertyError_nullValue",
                            new Object[]{m.getName(), this.getClass().getName(),
                                         m.getParameterTypes()[0].getName()}));
            } else {
                rsf.setLocalizedMessage(Bundle.getErrorString("RowSetForm_setPropertyError",
                            new Object[]{
                                m.getName(), this.getClass().getName(),
                                m.getParameterTypes()[0].getName(),
                                value.getClass().getName()
                            }));
            }
            logger.warn(rsf.getMessage(), iae);
            throw rsf;
        }
    }

    /**
     * Copies each changed property into the map, keyed by property name. Failures are only logged,
     * so some entries may already have been written.
     */
    private void applyValues(Map currentRow) {
        if(changes == null) {
            // there's no form data
            return;
        } else if(currentRow == null) {
            return;
        }
        try {

            Iterator iterator = changes.iterator();
            String name = null;
            Object value = null;
            while(iterator.hasNext()) {
                name = (String)iterator.next();
                value = getPropertyValue(name);
                currentRow.put(name, value);
            }
        } catch(Exception e) {
            logger.warn("Caught an exception applying values to a RowSet", e);
        }
    }


    /**
     * The class embodies the object-oriented representation of a JavaBeans
     * property (the getter and setter pair plus some meta-data like the
     * name of the property).
     */
    private class Property
            implements Serializable {
        /**
         * Selectors passed to findMethod to choose the getter or the setter.
         */
        static final int GET = 1;
        static final int SET = 2;

        String name;

        Method getter;
        Method setter;

        public String toString() {
            // 64 is only the starting capacity; the buffer grows as needed.
            StringBuffer buf = new StringBuffer(64);
            buf.append("name: " + name + "\n");
            buf.append("getter: " + getter + "\n");
            buf.append("setter: " + setter + "\n");
            return buf.toString();
        }
    }
}
