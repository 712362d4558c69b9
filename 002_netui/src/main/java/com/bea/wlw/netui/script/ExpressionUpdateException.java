/*
 * Signals a failed expression update, the exception ExpressionEvaluator.update declares, and adds
 * the value being assigned to the message, expression and optional cause it passes to its
 * superclass.
 */
package com.bea.wlw.netui.script;

public class ExpressionUpdateException extends ExpressionEvaluationException
{
    
    
    /**
     * Stays null after the no-argument constructor; the other constructors store the caller's
     * value as given, which may itself be null.
     */
    private Object updateValue = null;
    
    public ExpressionUpdateException()
    {
        super();
    }

    public ExpressionUpdateException( String message, 
                                      String badExpression,
                                      Object usedValue,
                                      Throwable cause )
    {
        super( message, badExpression, cause );
        this.updateValue = usedValue;
    }
    
    public ExpressionUpdateException( String message, 
                                      String badExpression,
                                      Object usedValue )
    {
        super( message, badExpression );
        this.updateValue = usedValue;
    }

    public Object getUpdateValue()
    {
        return updateValue;
    }
}
