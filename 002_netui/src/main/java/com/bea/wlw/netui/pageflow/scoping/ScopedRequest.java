package com.bea.wlw.netui.pageflow.scoping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request seen by one part of a page (a scope, such as a portlet), identified by its scope key.
 */
public class ScopedRequest
    extends HttpServletRequestWrapper
{
    private Object _scopeKey;

    public ScopedRequest( HttpServletRequest outerRequest, Object scopeKey )
    {
        super( outerRequest );
        _scopeKey = scopeKey;
    }

    public Object getScopeKey()
    {
        return _scopeKey;
    }

    public HttpServletRequest getOuterRequest()
    {
        return (HttpServletRequest)getRequest();
    }
}
