package com.bea.wlw.netui.tags.naming;

import com.bea.wlw.netui.script.ExpressionEvaluationException;
import com.bea.wlw.netui.script.ExpressionEvaluator;
import com.bea.wlw.netui.script.ExpressionEvaluatorFactory;

/**
 * Makes a bare name a property of the form bean: <code>firstName</code> becomes
 * <code>{actionForm.firstName}</code>; an expression is left as it is.
 */
public class FormDataNameInterceptor
    implements NameInterceptor
{
    private static final String ACTION_FORM_CONTEXT = "actionForm";

    public String rewriteName( String name )
        throws ExpressionEvaluationException
    {
        ExpressionEvaluator ee = ExpressionEvaluatorFactory.getInstance();
        if ( name == null || ee.isExpression( name ) )
            return name;
        return ee.qualify( ACTION_FORM_CONTEXT, name );
    }
}
