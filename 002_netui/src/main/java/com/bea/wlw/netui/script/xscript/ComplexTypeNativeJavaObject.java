/*
 * Wraps a Java object so Rhino scripts can read and write into it, choosing behaviour by the
 * object's kind, fixed once in the constructor: Map, array, List, or anything else. Maps are
 * addressed only by string names and Lists only by int index, while arrays take either through a
 * temporary NativeJavaArray. Other objects use the inherited NativeJavaObject lookup, but only for
 * names that has() already reports. Values read out are unwrapped where wrapped and passed to
 * ContextHelper.toObject with this wrapper as parent. An unknown name on a plain object raises an
 * IllegalExpressionException naming same-spelled properties that differ only in case.
 */
package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.script.IllegalExpressionException;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

//--------------------------------------------------------------------------------
/**
 * Wraps the complex types that
 * ScriptEngine needs to access, and extends NativeJavaObject. Methods such as
 * java.util.List.get(String) and java.util.Map's "[]" operator can be handled
 * in the implementations of ComplexTypeNativeJavaObject.
 */
public class ComplexTypeNativeJavaObject extends NativeJavaObject
{
    //----------------------------------------------------------------------
    // 			Member variables
    //----------------------------------------------------------------------

    private static final Debug debug = Debug.getInstance(ComplexTypeNativeJavaObject.complexTypeNativeJavaObjectClass == null ? ComplexTypeNativeJavaObject.complexTypeNativeJavaObjectClass = loadClass("com.bea.wlw.netui.script.xscript.ComplexTypeNativeJavaObject") : ComplexTypeNativeJavaObject.complexTypeNativeJavaObjectClass);
    
    /**
     * Kind codes kept in localType; UNKNOWN also covers any non-null object that is not a Map,
     * array or List, which sends get and put down the inherited path.
     */
    private static final int UNKNOWN = -1;
    private static final int MAP = 0x1;
    private static final int ARRAY = 0x2;
    private static final int LIST = 0x3;
    private Scriptable proto = null;
    private int localType = UNKNOWN;

    // lazily loaded Class object used to obtain the Debug instance
    static Class complexTypeNativeJavaObjectClass;

    //----------------------------------------------------------------------
    // 			Constructor
    //----------------------------------------------------------------------

    /**
     * Create a new ComplexTypeNativeJavaObject wrapper for a Java Object that
     * has complex data.
     */
    public ComplexTypeNativeJavaObject(Object javaObject, Scriptable parent)
    {
        // The runtime class of the object is passed as its static type, and a null object gets a
        // null type.
        super(parent, javaObject, (javaObject == null ? null : javaObject.getClass()));
        if (debug.ON)
        {
            debug.out("ctor type=" + (javaObject == null ? null : javaObject.getClass()));
        }
        // The checks run in this order, so an object that is both a Map and a List is handled as a
        // Map.
        if (javaObject == null)
        {
            localType = UNKNOWN;
        }
        else if (javaObject instanceof Map)
        {
            localType = MAP;
        }
        else if (javaObject.getClass().isArray())
        {
            localType = ARRAY;
        }
        else if (javaObject instanceof List)
        {
            localType = LIST;
        }
    }

    //----------------------------------------------------------------------
    // 			'Public' methods
    //----------------------------------------------------------------------

    /* (non-Javadoc)
     * @see knex.scripting.javascript.NativeJavaObject#getClassName()
     */
    public String getClassName()
    {
        return "ComplexTypeNativeJavaObject";
    }

    /* (non-Javadoc)
     * @see knex.scripting.javascript.NativeJavaObject#get(java.lang.String, knex.scripting.javascript.Scriptable)
     */
    public Object get(String name, Scriptable start)
    {
        if (debug.ON)
        {
            debug.out("name: " + name + " type: " + localType);
        }
        // For a Map the name is used directly as a key; a missing key and a key mapped to null
        // both give NOT_FOUND, so a script cannot tell them apart.
        if (localType == MAP)
        {
            if (debug.ON) debug.here();
            Map map = (Map) unwrap();
            Object value = map.get(name);
            if (value == null)
            {
                return NOT_FOUND;
            }
            else
            {
                return ContextHelper.toObject(value, this);
            }
        }
        else if (localType == ARRAY)
        {
            if (debug.ON) debug.here();
            // A new NativeJavaArray is built over the same Java array on every access, with start
            // as its scope, and answers the name lookup.
            NativeJavaArray ary = new NativeJavaArray(start, unwrap());
            Object obj = ary.get(name, start);
            // Both null and Undefined from the array wrapper become NOT_FOUND.
            if (obj == null || obj instanceof Undefined)
            {
                return NOT_FOUND;
            }
            else
            {
                // Primitive elements and the length come back as plain values.
                return ContextHelper.toObject(obj instanceof NativeJavaObject ? ((NativeJavaObject) obj).unwrap() : obj, this);
            }
        }
        else if (localType == LIST)
        {
            if (debug.ON) debug.here();
            // A string name on a List is always an error rather than NOT_FOUND, whatever the name
            // is.
            UnsupportedContextOperationException uco = new UnsupportedContextOperationException("A java.util.List types can not be indexed with a String with value \"" + name + "\"");
            uco.setLocalizedMessage(Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_noListByStringSupport", new Object[] { name }));
            throw uco;
        }
        else
        {
            if (debug.ON) debug.out("has property \"" + name + "\": " + has(name, start));
            Object obj = null;
            // Only names the inherited wrapper already knows are read; any other name raises an
            // exception instead of returning NOT_FOUND.
            if (has(name, start))
            {
                if (debug.ON) debug.here();
                
                obj = super.get(name, start);
                
                if (debug.ON) debug.out("result type: " + (obj != null ? (obj instanceof NativeJavaObject ? ((NativeJavaObject)obj).unwrap().getClass().getName() : obj.getClass().getName()) : "object is null"));
                
                if (obj == null) return NOT_FOUND;
                
                // A wrapped Java result is unwrapped and converted again through
                // ContextHelper.toObject with this wrapper as parent, so the value is handed back
                // in the same form as the collection branches produce.
                if (obj instanceof NativeJavaObject)
                {
                    if (debug.ON) debug.here();
                    NativeJavaObject njo = (NativeJavaObject) obj;
                    return ContextHelper.toObject(njo.unwrap(), this);
                }
                else
                {
                    return obj;
                }
            }
            else
            {
                // see if there are any other similar properties that might
                // have been misspelled
                throw createIllegalExpressionException(name, unwrap().getClass().getName(), getIds());
            }
        }
    }

    /**
     * If the field is a Map, then a primitive int can not be used as a key.
     * Otherwise, the value of the java field or java method's result is
     * returned.
     */
    public Object get(int index, Scriptable start)
    {
        if (debug.ON)
        {
            debug.here();
            debug.out("index: " + index + " type: " + unwrap().getClass().getName());
        }
        // Map keys are looked up as strings only, so an int index on a Map is rejected outright.
        if (localType == MAP)
        {
            UnsupportedContextOperationException uco = new UnsupportedContextOperationException("Can not get a value from a java.util.Map with a primitive int key");
            uco.setLocalizedMessage(Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_noMapByIndexSupport"));
            throw uco;
        }
        else if (localType == ARRAY)
        {
            NativeJavaArray ary = new NativeJavaArray(start, unwrap());
            Object obj = ary.get(index, start);
            if (obj == null || obj instanceof Undefined)
            {
                return NOT_FOUND;
            }
            else
            {
                // Primitive elements and the length come back as plain values.
                return ContextHelper.toObject(obj instanceof NativeJavaObject ? ((NativeJavaObject) obj).unwrap() : obj, this);
            }
        }
        else if (localType == LIST)
        {
            // List.get throws IndexOutOfBoundsException for an index below 0 or at or past size();
            // a null element is passed to ContextHelper.toObject instead of becoming NOT_FOUND.
            List list = (List) unwrap();
            Object val = list.get(index);
            return ContextHelper.toObject(val, this);
        }
        else
        {
            // Other objects fall back on the inherited int lookup; null becomes NOT_FOUND and a
            // wrapped result is unwrapped and converted as in the string path.
            Object obj = super.get(index, start);
            if (obj == null)
            {
                return NOT_FOUND;
            }
            else
            {
                if (obj instanceof NativeJavaObject)
                {
                    if (debug.ON) debug.here();
                    
                    NativeJavaObject njo = (NativeJavaObject) obj;
                    return ContextHelper.toObject(njo.unwrap(), this);
                }
                else
                {
                    return obj;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see knex.scripting.javascript.NativeJavaObject#put(java.lang.String, knex.scripting.javascript.Scriptable, java.lang.Object)
     */
    public void put(String name, Scriptable start, Object value)
    {
        if (debug.ON)
        {
            debug.out("name: " + name + " value: " + value + " type: " + unwrap().getClass().getName());
        }
        if (localType == MAP)
        {
            // The value is stored under the name exactly as the script engine passed it, with no
            // unwrapping.
            Map map = (Map) unwrap();
            map.put(name, value);
        }
        else if (localType == ARRAY)
        {
            // The temporary wrapper writes into the wrapped Java array itself, so the change is
            // visible to Java code holding that array.
            NativeJavaArray ary = new NativeJavaArray(start, unwrap());
            ary.put(name, start, value);
        }
        else if (localType == LIST)
        {
            UnsupportedContextOperationException uco = new UnsupportedContextOperationException("A value can not be set on a java.util.List type with a String index \"" + name + "\"");
            uco.setLocalizedMessage(Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_noListByStringUpdateSupport", new Object[] { name }));
            throw uco;
        }
        else
        {
            // As with get, only existing names may be written; a new name raises the same
            // exception with case-insensitive candidates.
            if (has(name, start))
            {
                super.put(name, start, value);
            }
            else
            {
                throw createIllegalExpressionException(name, unwrap().getClass().getName(), getIds());
            }
        }
    }

    /**
     * If the field is a Map, then a primitive int can not be used as a key for
     * a put.
     */
    public void put(int index, Scriptable start, Object value)
    {
        if (debug.ON)
        {
            debug.here();
            debug.out("index: " + index + " value: " + value + " type: " + unwrap().getClass().getName());
        }
        if (localType == MAP)
        {
            UnsupportedContextOperationException uco = new UnsupportedContextOperationException("Can not insert a value into a java.util.Map with an integer key");
            uco.setLocalizedMessage(Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_noMapByIndexUpdateSupport"));
            throw uco;
        }
        else if (localType == ARRAY)
        {
            NativeJavaArray ary = new NativeJavaArray(start, unwrap());
            ary.put(index, start, value);
        }
        else if (localType == LIST)
        {
            List list = (List) unwrap();
            // List.set only replaces an existing element and cannot append, so the index must lie
            // in 0..size()-1 or the List throws IndexOutOfBoundsException.
            list.set(index, value);
        }
        else
        {
            // Unlike the string put, no has() check is made before delegating the int put.
            super.put(index, start, value);
        }
    }

    //----------------------------------------------------------------------
    // 			'Private' methods
    //----------------------------------------------------------------------

    private static final IllegalExpressionException createIllegalExpressionException(String undefName, String className, Object ids[])
    {
        // Builds the error message: every id equal to undefName ignoring case is collected,
        // comma-separated. For undefName "username" and ids {"userName", "email"}, the buffer
        // becomes "userName" and the message with candidates is used; with no match, the plain
        // message is used.
        String msg = null;
        StringBuffer buf = new StringBuffer();
        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                String propName = (String) ids[i];
                if (propName.equalsIgnoreCase(undefName))
                {
                    // The separator is added only after the first match, so a single candidate has
                    // no leading comma.
                    buf.append((buf.length() > 0 ? ", " + propName : propName));
                }
            }
            if (buf.length() != 0)
            {
                // undefName fills three slots because the message names it as property, field name
                // and JavaBean property, as the English text below does.
                msg = Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_illegalExpression_context", new Object[] { undefName, className, undefName, undefName, buf.toString() });
            }
            else
            {
                msg = Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_illegalExpression", new Object[] { undefName, className, undefName, undefName });
            }
        }
        else
        {
            // A null id array gives the plain message with no candidates.
            msg = Bundle.getErrorString("XScript_ComplexTypeNativeJavaObject_illegalExpression", new Object[] { undefName, className, undefName, undefName });
        }

        // The English message always ends with the candidate list, which is empty when nothing
        // matched; the localized message chosen above is attached separately.
        IllegalExpressionException iee = new IllegalExpressionException(
                "The property \"" + undefName + "\" was not found on an object of type \"" + className +
                "\" with the field name \"" + undefName + "\" or the JavaBean property name \"" + undefName +
                "\", possible candidate(s) are: " + buf.toString());
        iee.setLocalizedMessage(msg);
        return iee;
    }

    /**
     * Resolves the class used to obtain the Debug instance in the static initializer; a
     * ClassNotFoundException is turned into NoClassDefFoundError, so this class then fails to
     * initialize.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
