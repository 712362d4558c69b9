package com.bea.wlw.netui.script;

import java.util.Map;

/**
 * Instances come from ExpressionEvaluatorFactory, which gives all callers the same one.
 */
public interface ExpressionEvaluator
{
    /**
     * Evaluate the given expression, returning the result,
     * and throwing an exception if it cannot be evaluated.
     */
    public Object evaluateStrict( String expression, Map imports )
        throws ExpressionEvaluationException;

    /**
     * Failures are thrown as ExpressionUpdateException, which carries the value being set.
     */
    public void update( String expression, Object value, Map imports,
                        boolean untypedParams ) throws ExpressionUpdateException;

    public String changeContext( String expression, String oldCtx, String newCtx,
                                 int validateTypes ) throws ExpressionEvaluationException;

    /**
     * Qualifies the given expression with the given scope name.
     */
    public String qualify( String expression, String scopename )
        throws ExpressionEvaluationException;

    public boolean isExpression( String expression );
    
    public boolean containsExpression( String expression );
    
    public void enter();
    
    public void exit();
}
