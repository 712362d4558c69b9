package com.bea.wlw.netui.pageflow.scoping;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;

/**
 * Finds the scoped request or response among the wrappers of a request or response.
 */
public class ScopedServletUtils
{
    /**
     * @return the {@link ScopedRequest} that <code>request</code> is or wraps, or null when the
     *         request is not scoped
     */
    public static ScopedRequest unwrapRequest( ServletRequest request )
    {
        while ( ! ( request instanceof ScopedRequest ) && request instanceof ServletRequestWrapper )
            request = ( (ServletRequestWrapper)request ).getRequest();
        return request instanceof ScopedRequest ? (ScopedRequest)request : null;
    }

    public static ScopedResponse unwrapResponse( ServletResponse response )
    {
        while ( ! ( response instanceof ScopedResponse ) && response instanceof ServletResponseWrapper )
            response = ( (ServletResponseWrapper)response ).getResponse();
        return response instanceof ScopedResponse ? (ScopedResponse)response : null;
    }
}
