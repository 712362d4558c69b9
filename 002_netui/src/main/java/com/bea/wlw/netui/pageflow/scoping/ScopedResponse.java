/*
 * Wraps a servlet response for one scope; calls pass through to the outer response, which
 * getOuterResponse hands back.
 */
package com.bea.wlw.netui.pageflow.scoping;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response of a {@link ScopedRequest}.
 */
public class ScopedResponse
    extends HttpServletResponseWrapper
{
    public ScopedResponse( HttpServletResponse outerResponse )
    {
        super( outerResponse );
    }

    public HttpServletResponse getOuterResponse()
    {
        return (HttpServletResponse)getResponse();
    }
}
