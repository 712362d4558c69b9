package com.bea.wlw.netui.pageflow;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface defines methods for looking up and validating actions in
 * the Struts config.
 */
public interface ActionResolver
{
    /**
     * Get the URI originally requested to be resolved.
     */
    public String getURI();

    /**
	 * Get the action configuration.
	 */
	public ActionResult lookup( String uri, ServletContext servletContext,
	                            HttpServletRequest request, HttpServletResponse response,
	                            String groupId )
	        throws Exception;

    /**
     * Refresh this ActionResolver.
     */
	public void refresh( HttpServletRequest request, HttpServletResponse response );


    /**
     * @return true if, logically, this resolver represents a JPF.  That is, a JPF resolver, or one
     * that resolves to either the index file or a JPF.
     */
    public boolean isPageFlow();
}
