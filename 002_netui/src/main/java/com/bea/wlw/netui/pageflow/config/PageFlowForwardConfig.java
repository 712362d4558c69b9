/*
 * Adds a settable method string to a Struts ActionForward, held in a package-visible field with a
 * plain getter and setter.
 */
package com.bea.wlw.netui.pageflow.config;

import org.apache.struts.action.ActionForward;

/**
 * Extends ActionForward.  Adds the "method" property.
 */
public class PageFlowForwardConfig
        extends ActionForward
{
    String _method;
    
    public String getMethod()  { return _method; }
    public void setMethod( String method )  { _method = method; }
}
