package com.bea.wlw.netui.tags.html;

import javax.servlet.jsp.JspException;

/**
 * A tag whose URL takes the parameters of nested <code>parameter</code> tags.
 */
public interface URLParams
{
    void addParameter( String name, Object value )
        throws JspException;
}
