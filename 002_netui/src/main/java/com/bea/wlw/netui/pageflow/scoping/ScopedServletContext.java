package com.bea.wlw.netui.pageflow.scoping;

import javax.servlet.ServletContext;

/**
 * The servlet context of a scope, over the real one.
 */
public interface ScopedServletContext
    extends ServletContext
{
    ServletContext getRealContext();
}
