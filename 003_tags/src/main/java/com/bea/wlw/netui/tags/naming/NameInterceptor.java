package com.bea.wlw.netui.tags.naming;

import com.bea.wlw.netui.script.ExpressionEvaluationException;

/**
 * One step of the naming chain that turns a tag's <code>dataSource</code> into the name of the
 * form field whose posted value is bound back to it.
 */
public interface NameInterceptor
{
    String rewriteName( String name )
        throws ExpressionEvaluationException;
}
