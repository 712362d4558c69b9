/*
 * Provides a ServerAdapter whose methods do no real work: it reports production mode and a
 * non-WebLogic server, treats no directory as inside an EAR, answers null for secure-resource and
 * servlet-context queries and false for deployment and security checks, gives -1 for both listen
 * ports, and ignores login and logout.
 */
package com.bea.wlw.netui.pageflow.internal;

import com.bea.wlw.netui.pageflow.ServerAdapter;

import java.io.File;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default implementation of ServerAdapter.
 */
public class DefaultServerAdapter
        implements ServerAdapter
{
    public boolean isInProductionMode()  { return true; }
    public boolean isWebLogic()  { return false; }
    public boolean isInEar( File f )  { return false; }
    /**
     * Returns the Boolean wrapper so that null can be given; WebLogicServerAdapter uses null for a
     * URI whose transport guarantee is unspecified.
     */
    public Boolean isSecureResource( String uri, ServletContext context )  { return null; }
    public boolean ensureAppDeployment( HttpServletRequest request, HttpServletResponse response,
                                        ServletContext context )  { return false; }
    public ServletContext getServletContext( HttpServletRequest request )  { return null; }
    public boolean checkSecurity( String actionUri, HttpServletRequest request, HttpServletResponse response, ServletContext context )  { return false; }
    public int getListenPort()  { return -1; }
    public int getSecureListenPort()  { return -1; }
    /**
     * Accepts any credentials without throwing LoginException, so a login is never reported as
     * failed.
     */
    public void login( String userName, String password, HttpServletRequest request ) throws LoginException {}
    public void logout( boolean sessions, HttpServletRequest request ) {}
}
