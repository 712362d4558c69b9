/*
 * Gathers named parameters into a map: a first single value is stored as given, and a repeated
 * name or a Collection value turns the entry into a String array.
 */
package com.bea.wlw.netui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Collects URL parameters; a name that is added again, or given a Collection, holds all of its
 * values as a String[].
 */
public class ParamHelper
{
    public static void addParam( Map params, String name, Object value )
    {
        // A null value becomes "", so the name is still stored with a value.
        if ( value == null )
            value = "";
        Object old = params.get( name );
        if ( old == null && !( value instanceof Collection ) )
        {
            params.put( name, value );
            return;
        }
        // Adding "x" and then "y" under one name stores {"x","y"}; a later add spreads that array
        // and appends to it.
        ArrayList values = new ArrayList();
        if ( old != null )
            addValues( values, old );
        addValues( values, value );
        params.put( name, values.toArray( new String[values.size()] ) );
    }

    private static void addValues( ArrayList values, Object value )
    {
        // Only String[] is spread; Collection items pass through String.valueOf, so a null item
        // becomes "null".
        if ( value instanceof String[] )
            values.addAll( Arrays.asList( (String[])value ) );
        else if ( value instanceof Collection )
            for ( Object item : (Collection)value )
                values.add( String.valueOf( item ) );
        else
            values.add( value.toString() );
    }
}
