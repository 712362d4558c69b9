/*
 * Extends the Struts request pipeline for page flows: the action path may come from an override
 * button, FlowController actions come from a factory instead of being created by Struts,
 * expression-named parameters are bound after the standard population, and the action runs with
 * the controller's request members set and cleared around it.
 */
package com.bea.wlw.netui.pageflow;

import com.bea.wlw.netui.pageflow.util.URLRewriterService;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;

/**
 * The request processor of a page-flow module, named in its Struts config as
 * <code>&lt;controller processorClass="com.bea.wlw.netui.pageflow.PageFlowRequestProcessor"/&gt;</code>:
 * an action whose type is a {@link FlowController} runs on the session's instance, with its
 * request members set under its lock, and posted values whose names are expressions are bound
 * through {@link ProcessPopulate}.  A form posted by a button with an action, whose name is
 * <code>actionOverride:&lt;action&gt;</code>, goes to that action.
 */
public class PageFlowRequestProcessor
    extends RequestProcessor
{
    /**
     * A posted name such as actionOverride:save selects the action save, whatever the form's own
     * action is.
     */
    private static final String ACTION_OVERRIDE = "actionOverride:";

    protected String processPath( HttpServletRequest request, HttpServletResponse response )
        throws IOException
    {
        // The first override name in the parameter enumeration wins.
        for ( Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
        {
            String name = (String)e.nextElement();
            if ( name.startsWith( ACTION_OVERRIDE ) )
                return URLRewriterService.getActionMappingName( name.substring( ACTION_OVERRIDE.length() ) );
        }
        // Without an override, Struts takes the path from the request URI.
        return super.processPath( request, response );
    }

    protected Action processActionCreate( HttpServletRequest request, HttpServletResponse response, ActionMapping mapping )
        throws IOException
    {
        Class type;
        try
        {
            // A type that can not be loaded falls back to the standard Struts creation, which
            // handles the error its own way.
            type = Class.forName( mapping.getType() );
        }
        catch ( ClassNotFoundException e )
        {
            return super.processActionCreate( request, response, mapping );
        }
        if ( ! FlowController.class.isAssignableFrom( type ) )
            return super.processActionCreate( request, response, mapping );

        // The factory supplies the controller instance; on null the client gets a 500 error, and
        // Struts ends processing when no action is returned.
        FlowController fc = FlowControllerFactory.getFlowController( type, request, response, getServletContext() );
        if ( fc == null )
        {
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The page flow " + type.getName() + " could not be created." );
            return null;
        }
        // Gives the controller the ActionServlet, as Struts does for actions it creates.
        fc.setServlet( servlet );
        return fc;
    }

    protected void processPopulate( HttpServletRequest request, HttpServletResponse response,
                                    ActionForm form, ActionMapping mapping )
        throws ServletException
    {
        // Standard bean population runs first, then names that are expressions are bound through
        // ProcessPopulate with this form as actionForm.
        super.processPopulate( request, response, form, mapping );
        ProcessPopulate.populate( request, form );
    }

    protected ActionForward processActionPerform( HttpServletRequest request, HttpServletResponse response,
                                                  Action action, ActionForm form, ActionMapping mapping )
        throws IOException, ServletException
    {
        if ( ! ( action instanceof FlowController ) )
            return super.processActionPerform( request, response, action, form, mapping );

        FlowController fc = (FlowController)action;
        // The controller lives in the session and may serve concurrent requests; its request,
        // response and mapping are fields, so the lock keeps one request's values from replacing
        // another's while an action runs.
        synchronized ( fc )
        {
            fc.setRequestMembers( request, response, mapping );
            try
            {
                return fc.execute( mapping, form, request, response );
            }
            catch ( Exception e )
            {
                // Exceptions from the action method go to the mapping's Struts exception handling.
                return processException( request, response, e, form, mapping );
            }
            finally
            {
                // Clearing afterwards keeps the controller from holding a finished request; the
                // fields are transient and not meant to outlive it.
                fc.nullRequestMembers( request );
            }
        }
    }
}
