package com.bea.wlw.netui.pageflow;

import com.bea.wlw.netui.pageflow.internal.DefaultServerAdapter;
import com.bea.wlw.netui.util.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Stack;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ModuleConfig;

/**
 * Static helpers of the page-flow runtime.  A module is a directory of the web application
 * (<code>/foo</code> for <code>/ctx/foo/bar.do</code>, <code>""</code> for the root); its page
 * flow is the controller class that its Struts config names as an action type.  The current page
 * flow, its nesting stack and the global app live in the session.
 */
public class PageFlowUtils
{
    /** The system property that names the {@link ServerAdapter} class to use. */
    public static final String SERVER_ADAPTER_PROPERTY = "netui.serverAdapter";

    private static final String CURRENT_JPF_ATTR = PageFlowUtils.class.getName() + ".currentPageFlow";
    private static final String JPF_STACK_ATTR = PageFlowUtils.class.getName() + ".pageFlowStack";
    private static final String GLOBALAPP_ATTR = PageFlowUtils.class.getName() + ".globalApp";
    private static final String ACTION_RESOLVER_ATTR = PageFlowUtils.class.getName() + ".actionResolver";
    private static final String GLOBAL_MODULE_PATH = "/-global";
    private static final boolean CASE_INSENSITIVE_OS = System.getProperty( "os.name", "" ).startsWith( "Windows" );

    private static final Logger logger = Logger.getInstance( PageFlowUtils.class );

    private static ServerAdapter serverAdapter = null;

    public static boolean ensureAppDeployment( HttpServletRequest request, HttpServletResponse response,
                                               ServletContext servletContext )
    {
        return getServerAdapter().ensureAppDeployment( request, response, servletContext );
    }

    /**
     * Page-flow compile errors are shown only where the server compiles page flows.
     */
    public static boolean displayCompileErrors( HttpServletRequest request, HttpServletResponse response,
                                                ServletContext servletContext )
    {
        return false;
    }

    /**
     * @return the request URI, with the context path, URL-decoded
     */
    public static String decodeURI( HttpServletRequest request )
    {
        try
        {
            return URLDecoder.decode( request.getRequestURI().replace( "+", "%2B" ), "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            throw new IllegalStateException( e.getMessage() );
        }
    }

    /**
     * @return the context-relative form of <code>uri</code>: <code>/ctx/foo/p.jsp</code> gives
     *         <code>/foo/p.jsp</code>
     */
    public static String getRelativeURI( HttpServletRequest request, String uri, Object relativeTo )
    {
        String contextPath = request.getContextPath();
        return uri.startsWith( contextPath ) ? uri.substring( contextPath.length() ) : uri;
    }

    /**
     * @return the directory of a context-relative URI: <code>/foo/p.jsp</code> gives
     *         <code>/foo</code>, <code>/p.jsp</code> gives <code>""</code>
     */
    public static String getModulePathForRelativeURI( String relativeURI )
    {
        int slash = relativeURI.lastIndexOf( '/' );
        return slash > 0 ? relativeURI.substring( 0, slash ) : "";
    }

    public static String getModulePath( HttpServletRequest request, String uri )
    {
        return getModulePathForRelativeURI( getRelativeURI( request, uri, null ) );
    }

    public static String getModulePath( HttpServletRequest request )
    {
        return getModulePath( request, decodeURI( request ) );
    }

    /**
     * @return the path of a module's Struts config: <code>/WEB-INF/struts-config.xml</code> for
     *         the root, <code>/WEB-INF/struts-config-foo-bar.xml</code> for <code>/foo/bar</code>
     */
    public static String getModuleConfPath( String modulePath )
    {
        return "/WEB-INF/struts-config" + modulePath.replace( '/', '-' ) + ".xml";
    }

    public static ModuleConfig getModuleConfig( String modulePath, ServletContext servletContext )
    {
        return (ModuleConfig)servletContext.getAttribute( Globals.MODULE_KEY + modulePath );
    }

    public static ModuleConfig getGlobalAppConfig( ServletContext servletContext )
    {
        return getModuleConfig( GLOBAL_MODULE_PATH, servletContext );
    }

    /**
     * @return the name of the page-flow controller class of the module in <code>parentDir</code>:
     *         the action type in its registered config that extends {@link PageFlowController},
     *         or <code>null</code> when it has none
     */
    public static String getPageFlowName( String parentDir, ServletContext servletContext )
    {
        ModuleConfig mc = getModuleConfig( parentDir, servletContext );
        ActionConfig[] actions = mc != null ? mc.findActionConfigs() : new ActionConfig[0];
        for ( int i = 0; i < actions.length; i++ )
        {
            String type = actions[i].getType();
            try
            {
                if ( type != null && PageFlowController.class.isAssignableFrom( Class.forName( type ) ) )
                    return type;
            }
            catch ( ClassNotFoundException e )
            {
                logger.warn( "The action type " + type + " of module " + parentDir + " was not found." );
            }
        }
        return null;
    }

    public static PageFlowController getCurrentPageFlow( HttpServletRequest request )
    {
        HttpSession session = request.getSession( false );
        return session == null ? null : (PageFlowController)session.getAttribute( CURRENT_JPF_ATTR );
    }

    static void setCurrentPageFlow( PageFlowController jpf, HttpServletRequest request )
    {
        request.getSession().setAttribute( CURRENT_JPF_ATTR, jpf );
    }

    public static PageFlowController ensureCurrentPageFlow( HttpServletRequest request, HttpServletResponse response,
                                                            ServletContext servletContext )
    {
        return FlowControllerFactory.getPageFlowForRequest( request, response, servletContext );
    }

    /**
     * @return the session's stack of page flows that nested page flows were called from
     */
    public static Stack getPageFlowStack( HttpServletRequest request )
    {
        HttpSession session = request.getSession();
        Stack stack = (Stack)session.getAttribute( JPF_STACK_ATTR );
        if ( stack == null )
        {
            stack = new Stack();
            session.setAttribute( JPF_STACK_ATTR, stack );
        }
        return stack;
    }

    public static void destroyPageFlowStack( HttpServletRequest request )
    {
        request.getSession().removeAttribute( JPF_STACK_ATTR );
    }

    public static GlobalApp getGlobalApp( HttpServletRequest request )
    {
        HttpSession session = request.getSession( false );
        return session == null ? null : (GlobalApp)session.getAttribute( GLOBALAPP_ATTR );
    }

    public static void setGlobalApp( GlobalApp globalApp, HttpServletRequest request )
    {
        request.getSession().setAttribute( GLOBALAPP_ATTR, globalApp );
    }

    public static ActionServlet getActionServlet( ServletContext servletContext )
    {
        return (ActionServlet)servletContext.getAttribute( Globals.ACTION_SERVLET_KEY );
    }

    /**
     * @return whether <code>s</code> ends with <code>suffix</code>, ignoring case on an operating
     *         system whose file names ignore it
     */
    public static boolean osSensitiveEndsWith( String s, String suffix )
    {
        return CASE_INSENSITIVE_OS ? s.toLowerCase().endsWith( suffix.toLowerCase() ) : s.endsWith( suffix );
    }

    /**
     * Finds the action <code>actionName</code> in the Struts module <code>modulePath</code>,
     * registering the module first when it is not yet.
     *
     * @return the action, or <code>null</code> when the module has no such action
     */
    public static ActionResult strutsLookup( ServletContext servletContext, HttpServletRequest request,
                                             HttpServletResponse response, String actionName, String modulePath,
                                             String currentActionClass )
        throws Exception
    {
        ActionServlet as = getActionServlet( servletContext );
        if ( as instanceof DynamicSubappActionServlet )
            ( (DynamicSubappActionServlet)as ).ensureModuleRegistered( modulePath, request, response );
        ModuleConfig mc = getModuleConfig( modulePath, servletContext );
        ActionConfig ac = mc != null ? mc.findActionConfig( actionName ) : null;
        return ac != null ? new ActionResult( (ActionMapping)ac ) : null;
    }

    public static void setCurrentActionResolver( ActionResolver resolver, HttpServletRequest request )
    {
        request.setAttribute( ACTION_RESOLVER_ATTR, resolver );
    }

    /**
     * @return whether the URI has a scheme, such as <code>http:</code> or <code>mailto:</code>
     */
    public static boolean isAbsoluteURI( String uri )
    {
        return uri.matches( "[a-zA-Z][a-zA-Z0-9+.-]*:.*" );
    }

    /**
     * @return the text after the last dot of the URI's last segment, or "" when it has none
     */
    public static String getFileExtension( String uri )
    {
        int dot = uri.lastIndexOf( '.' );
        return dot > uri.lastIndexOf( '/' ) ? uri.substring( dot + 1 ) : "";
    }

    public static Boolean isSecureResource( String uri, ServletContext servletContext )
    {
        return getServerAdapter().isSecureResource( uri, servletContext );
    }

    /**
     * @return the adapter to the server: {@link DefaultServerAdapter}, unless the system property
     *         {@link #SERVER_ADAPTER_PROPERTY} names another class
     */
    public static synchronized ServerAdapter getServerAdapter()
    {
        String name = System.getProperty( SERVER_ADAPTER_PROPERTY, DefaultServerAdapter.class.getName() );
        if ( serverAdapter == null || ! serverAdapter.getClass().getName().equals( name ) )
        {
            try
            {
                serverAdapter = (ServerAdapter)Class.forName( name ).newInstance();
            }
            catch ( Exception e )
            {
                throw new IllegalStateException( "The server adapter " + name + " could not be created: " + e );
            }
        }
        return serverAdapter;
    }
}
