package com.bea.wlw.netui.util.type;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Conversion of String values to typed objects.
 */
public class TypeUtils
{
    /**
     * Converts <code>value</code> to an object of <code>type</code>; for a primitive type, a null
     * value gives that type's default (0, false).
     */
    public static Object convertToObject( String value, Class type )
    {
        if ( value == null && !type.isPrimitive() )
            return null;
        return ConvertUtils.convert( value, type );
    }
}
