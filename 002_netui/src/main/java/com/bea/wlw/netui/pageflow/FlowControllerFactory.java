package com.bea.wlw.netui.pageflow;

import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static factory for {@link PageFlowController}.  This class is responsible for creating and storing
 * page flows in the session.
 */
public class FlowControllerFactory
{
    private static final Debug debug = Debug.getInstance( FlowControllerFactory.class );
    private static final Logger logger = Logger.getInstance( FlowControllerFactory.class );
    /**
     * A NoClassDefFoundError for a class found under the wrong name carries a message such as
     * "foo/Bar (wrong name: foo/bar)". The text between these two markers is the class's declared
     * name.
     */
    private static final String WRONG_CLASS_NAME_PREFIX = "(wrong name: ";
    private static final String WRONG_CLASS_NAME_SUFFIX = ")";

    /**
     * Get the page flow that should be used for handling the given request.
     *
     * @param request  the current {@link HttpServletRequest}.
     * @param response the current {@link HttpServletResponse}.
     * @param servletContext the current {@link ServletContext}.
     * @return the {@link FlowController} in charge of this request, or <code>null</code> if there is no
     *         reachable page flow.
     */
    public static PageFlowController getPageFlowForRequest( HttpServletRequest request, HttpServletResponse response,
                                                 ServletContext servletContext )
    {
        // Path: decoded URI, then the URI relative to the app, then its module directory, then the
        // page flow class name. A null name means the directory has no page flow.
        String uri = PageFlowUtils.decodeURI( request );
        String relativeUrl = PageFlowUtils.getRelativeURI( request, uri, null );
        String parentDir = PageFlowUtils.getModulePathForRelativeURI( relativeUrl );
        String jpfClassName = PageFlowUtils.getPageFlowName( parentDir, servletContext );
        return ( jpfClassName != null ) ? getPageFlow( jpfClassName, request, response,
                                                       servletContext ) : null;
    }

    /**
     * Get the page flow that should be used for handling the page at the given URI.
     *
     * @param request  the current {@link HttpServletRequest}.
     * @param response the current {@link HttpServletResponse}.
     * @param uri      the URI of the page, the path portion of the URL, from the root of the server.
     * @param servletContext the current {@link ServletContext}.
     * @return the {@link FlowController} in charge of this URI, or <code>null</code> if there is no
     *         reachable page flow.
     */
    public static FlowController getPageFlowForURI( HttpServletRequest request, HttpServletResponse response,
                                                    String uri, ServletContext servletContext )
    {
        String relativeUrl = PageFlowUtils.getRelativeURI( request, uri, null );
        String parentDir = PageFlowUtils.getModulePathForRelativeURI( relativeUrl );
        String jpfClassName = PageFlowUtils.getPageFlowName( parentDir, servletContext );
        return ( jpfClassName != null ) ? getPageFlow( jpfClassName, request, response,
                                                       servletContext ) : null;
    }

    /**
     * Get the given {@link PageFlowController}.
     * @param jpfClassName The name of the page flow class to get, including the package.
     * @param request  the current {@link HttpServletRequest}.
     * @param response the current {@link HttpServletResponse}.
     * @param servletContext the current {@link ServletContext}.
     * @return the {@link PageFlowController} for the given class name, or <code>null</code> if it
     *         could not be found or created.
     */
    public static PageFlowController getPageFlow( String jpfClassName, HttpServletRequest request, HttpServletResponse response,
                                      ServletContext servletContext )
    {
        return getPageFlow( jpfClassName, request, response, servletContext, true );
    }
    
    /**
     * correctWrongName is true on the first call and false on the retry, so a wrong-name error is
     * retried at most once.
     */
    private static PageFlowController getPageFlow( String jpfClassName,
                                                   HttpServletRequest request, HttpServletResponse response,
                                                   ServletContext servletContext,
                                                   boolean correctWrongName )
    {
        Class jpfClass = null;

        try
        {
            jpfClass = Class.forName( jpfClassName );
            // Passing true lets the current page flow be reused when it is already of this class.
            return getPageFlow( jpfClass, request, response, servletContext, true );
        }
        catch ( ClassNotFoundException e )
        {
            String uri = PageFlowUtils.decodeURI( request );
            if ( debug.isOn() )
                debug.out( "info: no PageFlowController found for request " + uri + " (looked for " + jpfClassName + ")" );

            if ( logger.isInfoEnabled() )
                logger.info( "No PageFlowController found for request " + uri );

            return null;
        }
        catch ( NoClassDefFoundError noDefError )
        {
            //
            // If the error reports a "wrong name" for the class, retry once with
            // the class name given in the message.
            //
            if ( correctWrongName )
            {
                String msg = noDefError.getMessage();
                int prefix = msg.indexOf( WRONG_CLASS_NAME_PREFIX );
                if ( prefix != -1 )
                {
                    // Worked example: for "foo/Bar (wrong name: foo/bar)" the text after the
                    // prefix is "foo/bar)". Cutting at the last ")" and turning slashes into dots
                    // gives "foo.bar".
                    String correctClass = msg.substring( prefix + WRONG_CLASS_NAME_PREFIX.length() );
                    int suffix = correctClass.lastIndexOf( WRONG_CLASS_NAME_SUFFIX );
                    assert suffix != -1 : correctClass;
                    correctClass = correctClass.substring( 0, suffix ).replace( '/', '.' );
                    if ( debug.isOn() )
                        debug.out( "Got wrong class name " + jpfClassName + "; trying " + correctClass );

                    return getPageFlow( correctClass, request, response, servletContext, false );
                }
            }

            // Reached when no wrong name can be extracted or this call is already the retry; the
            // error goes on to the caller.
            throw noDefError;
        }
    }

    /**
     * Get the {@link GlobalApp} controller.
     *
     * @param request  the current {@link HttpServletRequest}.
     * @param response the current {@link HttpServletResponse}.
     * @param servletContext the current {@link ServletContext}.
     * @return the global {@link GlobalApp} controller instance, or <code>null</code> if none was found.
     */
    public static GlobalApp getGlobalApp( HttpServletRequest request, HttpServletResponse response,
                                          ServletContext servletContext )
    {
        Class globalAppClass = null;
        try
        {
            // The class name is fixed. Its absence is normal, logged at info level, and answered
            // with null.
            globalAppClass = Class.forName( "global.Global" );
            return getGlobalApp( globalAppClass, request, response, servletContext );
        }
        catch ( ClassNotFoundException e )
        {
            if ( debug.isOn() )
                debug.out( "info: GlobalApp instance not found." );
            logger.info( "GlobalApp instance not found." );
            return null;
        }
    }

    static FlowController getFlowController( Class fcClass,
                                                             HttpServletRequest request, HttpServletResponse response,
                                                             ServletContext servletContext )
    {
        // Anything that is not a page flow must be a GlobalApp, which the assert below checks.
        if ( PageFlowController.class.isAssignableFrom( fcClass ) )
            return getPageFlow( fcClass, request, response, servletContext, true );

        assert GlobalApp.class.isAssignableFrom( fcClass ) : fcClass.getName();

        return getGlobalApp( fcClass, request, response, servletContext );
    }


    /**
     * Instantiate a new Page Flow, initialize it, and place it in the session, unless the
     * current Page Flow is of the requested type and may be used.
     *
     * @return the Page Flow, or <code>null</code> if the class is not a Page Flow or could not be
     *         instantiated.
     */
    static PageFlowController getPageFlow( Class jpfClass,
                                           HttpServletRequest request, HttpServletResponse response,
                                           ServletContext servletContext,
                                           boolean useCurrentIfAppropriate )
    {
        // A class that is not a page flow yields null rather than an exception.
        if ( ! PageFlowController.class.isAssignableFrom( jpfClass ) ) return null;

        PageFlowController current = PageFlowUtils.getCurrentPageFlow( request );

        if ( current != null && useCurrentIfAppropriate )
        {
            //
            // if the current page flow is already of this type, there's no need to recreate it
            //
            if ( current.getClass().equals( jpfClass ) )
            {
                if ( debug.isOn() )
                    debug.out( "Using current PageFlow: " + current );

                return current;
            }
        }

        if ( debug.isOn() )
            debug.out( "Creating PageFlowController of type " + jpfClass.getName() );

        try
        {
            PageFlowController retVal = ( PageFlowController )jpfClass.newInstance();
            // create runs before the nesting stack is touched, and the new page flow is stored in
            // the session only after the stack has been updated.
            retVal.create( request, response, servletContext );

            // A nestable page flow keeps the previous one on the stack so it can be returned to. A
            // non-nestable one discards the whole stack.
            if ( retVal.isNestable() )
            {
                if ( current != null )
                {
                    if ( debug.isOn() )
                        debug.out( "Pushing PageFlowController " + current + " onto the nesting stack" );

                    PageFlowUtils.getPageFlowStack( request ).push( current );
                    current.setIsOnNestingStack( true );
                }
            }
            else
            {
                if ( debug.isOn() )
                    debug.out( "Destroying the PageFlowController stack." );

                PageFlowUtils.destroyPageFlowStack( request );
            }            
            if ( debug.isOn() )
                debug.out( "Storing " + retVal + " in the session..." );
            
            retVal.persistInSession( request, response, servletContext );

            return retVal;
        }
        catch ( InstantiationException e )
        {
            // Only these two reflection errors turn into null. Runtime exceptions, including any
            // thrown from create, go to the caller.
            logger.error( "Could not instantiate PageFlowController of type " + jpfClass.getName(), e );
            return null;
        }
        catch ( IllegalAccessException e )
        {
            logger.error( "Could not instantiate PageFlowController of type " + jpfClass.getName(), e );
            return null;
        }
    }


    /**
     * Instantiate a new Global App Controller, initialize it, and store it, unless the
     * existing one is of the requested type.
     *
     * @return the Global App controller, or <code>null</code> if it could not be instantiated.
     */
    static GlobalApp getGlobalApp( Class globalAppClass, HttpServletRequest request, HttpServletResponse response,
                                   ServletContext servletContext )
    {
        assert GlobalApp.class.isAssignableFrom( globalAppClass ) : globalAppClass.getName();

        GlobalApp current = PageFlowUtils.getGlobalApp( request );

        // Unlike page flows, an existing GlobalApp of the same class is always reused, with no
        // flag to force a new instance.
        if ( current != null )
        {
            // if the existing GlobalApp is already of this type, there's no need to recreate it
            if ( current.getClass().equals( globalAppClass ) )
            {
                if ( debug.isOn() )
                    debug.out( "Using existing instance of GlobalApp: " + current );

                return current;
            }
        }

        if ( debug.isOn() )
            debug.out( "Creating GlobalApp of type " + globalAppClass.getName() );

        try
        {
            GlobalApp retVal = ( GlobalApp )globalAppClass.newInstance();
            retVal.create( request, response, servletContext );
            if ( debug.isOn() )
                debug.out( "Storing " + retVal + " in the session..." );
            // Stored through setGlobalApp rather than persistInSession, and never placed on the
            // nesting stack.
            PageFlowUtils.setGlobalApp( retVal, request );

            return retVal;
        }
        catch ( InstantiationException e )
        {
            logger.error( "Could not instantiate GlobalApp of type " + globalAppClass.getName(), e );
            return null;
        }
        catch ( IllegalAccessException e )
        {
            logger.error( "Could not instantiate GlobalApp of type " + globalAppClass.getName(), e );
            return null;
        }
    }

}
