package com.bea.wlw.netui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Collects URL parameters; a name that is added again holds all of its values as a String[].
 */
public class ParamHelper
{
    public static void addParam( Map params, String name, Object value )
    {
        if ( value == null )
            value = "";
        Object old = params.get( name );
        if ( old == null )
        {
            params.put( name, value );
            return;
        }
        ArrayList values = new ArrayList();
        if ( old instanceof String[] )
            values.addAll( Arrays.asList( (String[])old ) );
        else
            values.add( old.toString() );
        if ( value instanceof String[] )
            values.addAll( Arrays.asList( (String[])value ) );
        else
            values.add( value.toString() );
        params.put( name, values.toArray( new String[values.size()] ) );
    }
}
