/*
 * An illegal-argument exception that may also keep the offending expression text; getExpression
 * returns null after the one-argument constructor.
 */
package com.bea.wlw.netui.script;

import com.bea.wlw.netui.util.exception.LocalizedIllegalArgumentException;

/**
 * Thrown when the text of an expression is not legal.
 */
public class IllegalExpressionException
    extends LocalizedIllegalArgumentException
{
    /**
     * Null unless the two-argument constructor supplied it.
     */
    private String expression = null;

    public IllegalExpressionException( String message )
    {
        super( message );
    }

    public IllegalExpressionException( String message, String expression )
    {
        super( message );
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }
}
