package com.bea.wlw.netui.pageflow;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A controller whose instance lives in the session: a Struts Action whose action methods are
 * its own methods, named by the action mapping.  While it serves a request it holds that
 * request, its response and the action mapping.
 */
public abstract class FlowController
    extends Action
    implements Serializable
{
    private transient HttpServletRequest _request;
    private transient HttpServletResponse _response;
    private transient ActionMapping _mapping;

    /**
     * Called once, when the controller is created for a session.
     */
    public void create( HttpServletRequest request, HttpServletResponse response, ServletContext servletContext )
    {
        setRequestMembers( request, response, null );
        try
        {
            onCreate();
        }
        finally
        {
            nullRequestMembers( request );
        }
    }

    /**
     * A hook for a controller to initialize its state when it is created.
     */
    protected void onCreate()
    {
    }

    public void setRequestMembers( HttpServletRequest request, HttpServletResponse response, ActionMapping mapping )
    {
        _request = request;
        _response = response;
        _mapping = mapping;
    }

    public void nullRequestMembers( HttpServletRequest request )
    {
        _request = null;
        _response = null;
        _mapping = null;
    }

    protected HttpServletRequest getRequest()
    {
        return _request;
    }

    protected HttpServletResponse getResponse()
    {
        return _response;
    }

    protected ActionMapping getMapping()
    {
        return _mapping;
    }

    /**
     * Runs the action method named by the mapping's <code>parameter</code>, or else by its path
     * without the leading slash.  The method takes no argument or the form bean; it returns an
     * ActionForward, or the name of one of the mapping's forwards.
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        String name = mapping.getParameter() != null ? mapping.getParameter() : mapping.getPath().substring( 1 );
        Method[] methods = getClass().getMethods();
        Method method = null;
        for ( int i = 0; i < methods.length; i++ )
        {
            Class[] params = methods[i].getParameterTypes();
            if ( methods[i].getName().equals( name )
                 && ( params.length == 0 || ( params.length == 1 && form != null && params[0].isInstance( form ) ) )
                 && ( method == null || params.length == 1 ) )
                method = methods[i];
        }
        if ( method == null )
            throw new NoSuchMethodException( "The page flow " + getClass().getName() + " has no action method " + name );

        Object result;
        try
        {
            result = method.invoke( this, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{ form } );
        }
        catch ( InvocationTargetException e )
        {
            throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
        }
        if ( result instanceof String )
        {
            ActionForward forward = mapping.findForward( (String)result );
            if ( forward == null )
                throw new IllegalStateException( "The action " + name + " has no forward " + result );
            return forward;
        }
        return (ActionForward)result;
    }
}
