package com.bea.wlw.netui.script.xscript.context;

import com.bea.wlw.netui.script.xscript.ContextHelper;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * A script object over the attributes of a scope (page, request or session): a property read
 * gives the attribute, and a property written sets it.
 */
public abstract class WebScriptableObject
    extends ScriptableObject
{
    protected abstract Object getAttribute( String name );

    protected abstract void setAttribute( String name, Object value );

    public String getClassName()
    {
        return "WebScriptableObject";
    }

    public Object get( String name, Scriptable start )
    {
        Object value = getAttribute( name );
        return value == null ? NOT_FOUND : ContextHelper.toObject( value, this );
    }

    public Object get( int index, Scriptable start )
    {
        return get( Integer.toString( index ), start );
    }

    public boolean has( String name, Scriptable start )
    {
        return getAttribute( name ) != null;
    }

    public void put( String name, Scriptable start, Object value )
    {
        setAttribute( name, value );
    }

    public void put( int index, Scriptable start, Object value )
    {
        put( Integer.toString( index ), start, value );
    }
}
