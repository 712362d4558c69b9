/*
 * Error record for a failed expression: attribute, expression text and exception.
 */
package com.bea.wlw.netui.tags;

import com.bea.wlw.netui.script.ExpressionEvaluationException;

public class EvalErrorInfo extends AbstractPageError {
    public String attr;
    public String expression;
    public ExpressionEvaluationException evalExcp;
}
