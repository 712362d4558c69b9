/*
 * An exception that carries the failing expression and an optional cause along with its message. A
 * caller may attach the available context names and a localized message after construction; the
 * localized message then takes the place of the plain one.
 */
package com.bea.wlw.netui.script;

/**
 * Thrown when an expression can not be evaluated; it carries the expression, the names of the
 * contexts that were available and a localized message.
 */
public class ExpressionEvaluationException
    extends Exception
{
    private String expression = null;
    /**
     * Stays null until setAvailableContexts is called, because no constructor sets it.
     */
    private String[] availableContexts = null;
    private String localizedMessage = null;

    public ExpressionEvaluationException()
    {
        super();
    }

    public ExpressionEvaluationException( String message, String expression )
    {
        super( message );
        this.expression = expression;
    }

    public ExpressionEvaluationException( String message, String expression, Throwable cause )
    {
        super( message, cause );
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }

    public String[] getAvailableContexts()
    {
        return availableContexts;
    }

    public void setAvailableContexts( String[] availableContexts )
    {
        this.availableContexts = availableContexts;
    }

    public void setLocalizedMessage( String localizedMessage )
    {
        this.localizedMessage = localizedMessage;
    }

    /**
     * Falls back to the constructor's message when setLocalizedMessage was never called or was
     * given null.
     */
    public String getLocalizedMessage()
    {
        return localizedMessage != null ? localizedMessage : getMessage();
    }
}
