package com.bea.wlw.runtime.core.dispatcher;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.WebAppServletContext;

/**
 * Stand-in for the server's application manager: a plain servlet container never redeploys an
 * application in the middle of a request.
 */
public class AppManager
{
    public interface RedeployCallback
    {
        void beforeRedeploy( HttpServletRequest request, HttpServletResponse response, ServletContext servletContext );

        void afterRedeploy( HttpServletRequest request, HttpServletResponse response, ServletContext servletContext );
    }

    /**
     * @return whether a redeploy happened and the request was forwarded again: never
     */
    public static boolean ensureAppDeployment( HttpServletRequest request, HttpServletResponse response,
                                               WebAppServletContext context, RedeployCallback before,
                                               RedeployCallback after )
    {
        return false;
    }
}
