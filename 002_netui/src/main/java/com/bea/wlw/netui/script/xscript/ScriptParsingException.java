/*
 * Signals braces that hold text which is not a legal expression, and can carry that text for error
 * reports; the localized message comes from the parent class.
 */
package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.util.exception.LocalizedIllegalArgumentException;

/**
 * Thrown when the text between braces is not a legal expression.
 */
public class ScriptParsingException
    extends LocalizedIllegalArgumentException
{
    /**
     * Null when the exception is built with the message-only constructor.
     */
    private String expression = null;

    public ScriptParsingException( String message )
    {
        super( message );
    }

    public ScriptParsingException( String message, String expression )
    {
        super( message );
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }
}
