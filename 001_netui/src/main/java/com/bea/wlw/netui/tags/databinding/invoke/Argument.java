/*
 * Evaluates its value, an expression or the literal text, and hands it to the enclosing CallMethod
 * tag, which collects its arguments in the order the tags appear and invokes the method when it
 * ends.
 */
package com.bea.wlw.netui.tags.databinding.invoke;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;

import javax.servlet.jsp.JspException;

/**
 * An argument of the enclosing <code>callControl</code> or <code>choiceMethod</code>: its
 * <code>value</code>, a literal or an expression.
 */
public class Argument
    extends AbstractBaseTag
{
    private String value = null;

    public String getTagName()
    {
        return "Argument";
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public int doStartTag()
        throws JspException
    {
        // Only the direct parent counts, so an argument inside another tag within the call is
        // rejected.
        if (!(getParent() instanceof CallMethod))
        {
            registerTagError(Bundle.getErrorString("Tags_Argument_invalidParent"));
            reportErrors();
            return SKIP_BODY;
        }
        // A literal stays a String; CallMethod later converts a String to the parameter type
        // unless that type is String or Object, so "5" becomes 5 for an int.
        Object arg = isExpression(value) ? evaluateExpression(value, "value") : value;
        // On an evaluation error the argument is not added.
        if (hasErrors())
            reportErrors();
        else
            ((CallMethod)getParent()).addArgument(arg);
        return SKIP_BODY;
    }

    public void release()
    {
        super.release();
        value = null;
    }
}
