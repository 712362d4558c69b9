/*
 * Declares the server-specific operations the page flow code depends on: mode and server checks,
 * resource security, deployment checks, listen ports, and login and logout against the request.
 */
package com.bea.wlw.netui.pageflow;

import java.io.File;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adapter for methods requiring server-specific functionality.
 */
public interface ServerAdapter {
    boolean isInProductionMode();

    boolean isWebLogic();

    boolean isInEar(File baseDir);

    /**
     * The boxed Boolean return type lets an implementation return null as well as true or false.
     */
    Boolean isSecureResource(String baseURI, ServletContext servletContext);

    boolean checkSecurity(String baseURI, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext);

    boolean ensureAppDeployment(HttpServletRequest request, HttpServletResponse response, ServletContext context);

    ServletContext getServletContext(HttpServletRequest request);

    int getListenPort();

    int getSecureListenPort();

    /**
     * Failure to log in is reported only through LoginException.
     */
    void login(String username, String password, HttpServletRequest request) throws LoginException;

    void logout(boolean clearSession, HttpServletRequest request);

}
