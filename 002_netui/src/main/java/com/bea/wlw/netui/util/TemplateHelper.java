package com.bea.wlw.netui.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resolves template references (<code>{template:name}url</code>) in URLs.  No templates are
 * defined on a plain container, so no URL holds a reference.
 */
public class TemplateHelper
{
    private String _url = null;

    public TemplateHelper( HttpServletRequest request, HttpServletResponse response )
    {
    }

    public boolean hasTemplateRef( String url )
    {
        return false;
    }

    public String getTemplateName( String url )
    {
        return null;
    }

    public void setTemplate( String template )
    {
    }

    public void setUrl( String url )
    {
        _url = url;
    }

    public String toString()
    {
        return _url;
    }
}
