package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.script.IllegalExpressionException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Writes a value, often a String or the String[] posted for a request parameter, into the object
 * that an update expression's branch gives: a JavaBean property (converted to its type), a Map
 * entry, a List element or an array element.
 */
class ExpressionUpdateHelper
{
    static void setProperty( String expression, Object target, Object leaf, Object value )
        throws Exception
    {
        if ( target instanceof Map )
            ( (Map)target ).put( leaf.toString(), single( value ) );
        else if ( target instanceof List )
            ( (List)target ).set( index( leaf ), single( value ) );
        else if ( target != null && target.getClass().isArray() )
            Array.set( target, index( leaf ), convert( value, target.getClass().getComponentType() ) );
        else
        {
            PropertyDescriptor pd = target == null ? null : PropertyUtils.getPropertyDescriptor( target, leaf.toString() );
            if ( pd == null || pd.getWriteMethod() == null )
                throw new IllegalExpressionException( "The expression \"" + expression + "\" names no writable property \"" + leaf + "\"", expression );
            pd.getWriteMethod().invoke( target, new Object[]{ convert( value, pd.getPropertyType() ) } );
        }
    }

    /**
     * @return a term whose evaluation assigns <code>value</code> to the XML expression's leaf
     */
    static AttributeParser.ExprTerm generateUpdateExpression( AttributeParser.ExprTerm expr, Object value, Class type )
    {
        String text = String.valueOf( single( value ) ).replace( "\\", "\\\\" ).replace( "'", "\\'" );
        return new AttributeParser.ExprTerm( expr.getExpression() + " = '" + text + "'", false );
    }

    private static int index( Object leaf )
    {
        return leaf instanceof Integer ? ( (Integer)leaf ).intValue() : Integer.parseInt( leaf.toString() );
    }

    /**
     * @return the one value of a posted parameter, or the array when it holds several
     */
    private static Object single( Object value )
    {
        if ( value instanceof String[] && ( (String[])value ).length <= 1 )
            return ( (String[])value ).length == 0 ? null : ( (String[])value )[0];
        return value;
    }

    private static Object convert( Object value, Class type )
    {
        if ( value instanceof String[] && type.isArray() )
            return ConvertUtils.convert( (String[])value, type.getComponentType() );
        value = single( value );
        if ( value instanceof String[] )
            value = ( (String[])value )[0];
        if ( value instanceof String && type != String.class && type != Object.class )
            return ConvertUtils.convert( (String)value, type );
        return value;
    }
}
