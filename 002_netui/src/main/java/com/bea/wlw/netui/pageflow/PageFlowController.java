package com.bea.wlw.netui.pageflow;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The controller of one page flow: a directory of the web application, whose package is the
 * directory's path (<code>foo.bar</code> for <code>/foo/bar</code>).  It is the session's
 * current page flow from its creation until another page flow takes its place.
 */
public abstract class PageFlowController
    extends FlowController
{
    private boolean _isOnNestingStack = false;

    /**
     * @return whether this page flow is called from another, which then waits on the nesting
     *         stack; a page flow that is not nestable clears the stack
     */
    public boolean isNestable()
    {
        return false;
    }

    public void setIsOnNestingStack( boolean isOnNestingStack )
    {
        _isOnNestingStack = isOnNestingStack;
    }

    /**
     * Makes this the session's current page flow.
     */
    public void persistInSession( HttpServletRequest request, HttpServletResponse response, ServletContext servletContext )
    {
        PageFlowUtils.setCurrentPageFlow( this, request );
    }

    /**
     * @return the module path of this page flow, e.g. <code>/foo</code>
     */
    public String getModulePath()
    {
        String pkg = getClass().getName();
        int dot = pkg.lastIndexOf( '.' );
        return dot == -1 ? "" : "/" + pkg.substring( 0, dot ).replace( '.', '/' );
    }
}
