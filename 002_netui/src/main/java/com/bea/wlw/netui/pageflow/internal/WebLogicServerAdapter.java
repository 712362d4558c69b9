/*
 * Implements the ServerAdapter contract on WebLogic by calling WebLogic's management,
 * servlet-internal and authentication APIs. isSecureResource matches a URI against the web app
 * descriptor's security constraints to find its transport guarantee, and caches the three-way
 * answer in ServletContext attributes so the scan runs once per URI. checkSecurity and
 * getServletContext unwrap requests, responses and scoped contexts down to WebLogic's own
 * implementation classes before using them. ensureAppDeployment hands one shared callback to
 * AppManager, which invalidates any existing session before a redeploy, and login and logout go
 * through ServletAuthentication.
 */
package com.bea.wlw.netui.pageflow.internal;

import com.bea.wlw.netui.pageflow.PageFlowUtils;
import com.bea.wlw.netui.pageflow.ServerAdapter;
import com.bea.wlw.netui.pageflow.scoping.ScopedServletContext;
import com.bea.wlw.netui.pageflow.scoping.ScopedServletUtils;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;
import com.bea.wlw.runtime.core.dispatcher.AppManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import weblogic.management.Admin;
import weblogic.management.descriptors.webapp.SecurityConstraintMBean;
import weblogic.management.descriptors.webapp.UserDataConstraintMBean;
import weblogic.management.descriptors.webapp.WebAppDescriptorMBean;
import weblogic.management.descriptors.webapp.WebResourceCollectionMBean;
import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.ServletResponseImpl;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.security.ServletAuthentication;

/**
 * Implementation of ServerAdapter for WebLogic.
 */
public class WebLogicServerAdapter
        implements ServerAdapter
{
    /**
     * This transport-guarantee setting in web.xml marks a resource as secure.
     */
    private static final String TRANSPORT_CONFIDENTIAL = "CONFIDENTIAL";

    /**
     * This transport-guarantee setting in web.xml marks a resource as secure.
     */
    private static final String TRANSPORT_INTEGRAL = "INTEGRAL";

    /**
     * This transport-guarantee setting in web.xml marks a resource as not secure.
     */
    private static final String TRANSPORT_NONE = "NONE";

    /**
     * Integer codes stored as cache values instead of the Boolean answer, so that an unspecified
     * result can still be cached: 2 decodes to TRUE, 1 to FALSE and 0 to null.
     */
    private static final Integer PROTOCOL_SECURE = new Integer( 2 );
    private static final Integer PROTOCOL_UNSECURE = new Integer( 1 );
    private static final Integer PROTOCOL_UNSPECIFIED = new Integer( 0 );

    /**
     * ServletContext attribute names prefixed with PageFlowUtils' class name; the first holds the
     * context hashCode the cache was built for, the second the URI-to-code map itself.
     */
    private static final String URI_SECURITY_CACHE_HASH =
        PageFlowUtils.class.getName() + ".uriSecurityCacheHash";
    private static final String URI_SECURITY_CACHE =
        PageFlowUtils.class.getName() + ".uriSecurityCache";

    private static final Debug debug = Debug.getInstance( WebLogicServerAdapter.class );
    private static final Logger logger = Logger.getInstance( WebLogicServerAdapter.class );

    /**
     * One stateless callback instance shared by all calls; ensureAppDeployment passes it in both
     * callback positions to AppManager.
     */
    private static final AppManager.RedeployCallback REDEPLOY_CALLBACK = new AppRedeployCallback();

    @Override
    public final boolean isInProductionMode()
    {
        // Read from the active domain's configuration on each call, with nothing cached.
        return Admin.getInstance().getActiveDomain().isProductionModeEnabled();
    }


    @Override
	public final boolean isWebLogic()
    {
        return true;
    }


    @Override
	public final boolean isInEar( File classesDir )
    {
        // Deployed EAR contents live under a ".wlnotdelete" directory.
        return classesDir.getPath().indexOf( ".wlnotdelete" ) != -1;
    }


    /**
     * Returns TRUE for a CONFIDENTIAL or INTEGRAL transport guarantee, FALSE for NONE, and null
     * when no constraint matches, the matching constraint has no user-data constraint, or its
     * guarantee is absent or another value. The uri must be relative and carry no query string.
     */
    @Override
    public Boolean isSecureResource( String uri, ServletContext servletContext )
    {
        assert ! PageFlowUtils.isAbsoluteURI( uri ) : uri;
        assert uri.indexOf( '?' ) == -1 : uri;

        Long cachedHash = ( Long ) servletContext.getAttribute( URI_SECURITY_CACHE_HASH );
        Map<String, Integer> cache = ( Map<String, Integer> ) servletContext.getAttribute( URI_SECURITY_CACHE );

        // A stored hash that is missing or differs from this context's hashCode means the cache
        // was not built for this context object, so a new empty map replaces it; the map is
        // synchronized because it lives in a context attribute that concurrent requests read and
        // write.
        if ( cachedHash == null || cachedHash.longValue() != servletContext.hashCode() )
        {
            if ( debug.isOn() ) debug.out( "Creating cache for URI transport-guarantees." );

            cache = Collections.synchronizedMap( new HashMap<String, Integer>() );
            servletContext.setAttribute( URI_SECURITY_CACHE_HASH, new Long( servletContext.hashCode() ) );
            servletContext.setAttribute( URI_SECURITY_CACHE, cache );
        }

        // A hit skips the descriptor scan; a URI cached as unspecified holds code 0, not null, and
        // is decoded below to null.
        Integer cachedResult = cache.get( uri );

        if ( cachedResult != null )
        {
            Boolean val;
            if ( cachedResult.equals( PROTOCOL_SECURE ) ) val = Boolean.TRUE;
            else if ( cachedResult.equals( PROTOCOL_UNSECURE ) ) val = Boolean.FALSE;
            else
            {
                assert cachedResult.equals( PROTOCOL_UNSPECIFIED ) : cachedResult;
                val = null;
            }

            if ( debug.isOn() )
                debug.out( "Found cached security-value of " + val + " for URI " + uri );

            return val;
        }

        // Used only to test extension patterns such as *.do against this URI.
        String fileExtension = PageFlowUtils.getFileExtension( uri );

        // The ServletContext we get here isn't always a WebAppServletContext.
        WebAppServletContext wlContext = null;

        // A scoped context is replaced by the real context it wraps, which is then used as the
        // WebLogic context.
        if ( servletContext instanceof WebAppServletContext )
        {
            wlContext = ( WebAppServletContext ) servletContext;
        }
        else if ( servletContext instanceof ScopedServletContext )
        {
            wlContext = ( WebAppServletContext ) ( ( ScopedServletContext ) servletContext ).getRealContext();
        }


        WebAppDescriptorMBean wad = wlContext.getWebAppDescriptor();
        SecurityConstraintMBean[] securityConstraints = wad.getSecurityConstraints();

        // Best match so far: matchingPathLen is the length of the longest prefix pattern that
        // matched, -1 while none has, and foundExact ends all three loops once a pattern equals
        // the URI.
        SecurityConstraintMBean matchingConstraint = null;
        int matchingPathLen = -1;
        boolean foundExact = false;

        for ( int i = 0; i < securityConstraints.length && ! foundExact; ++i )
        {
            SecurityConstraintMBean securityConstraint = securityConstraints[ i ];
            WebResourceCollectionMBean[] wrcs = securityConstraint.getWebResourceCollection();

            for ( int j = 0; j < wrcs.length && ! foundExact; ++j )
            {
                String[] urlPatterns = wrcs[ j ].getUrlPatterns();

                for ( int k = 0; k < urlPatterns.length; ++k )
                {
                    String pattern = urlPatterns[ k ];

                    if ( pattern.length() > matchingPathLen && pattern.endsWith( "/*" ) )
                    {
                        // Prefix match: e.g. /xxx/account/* covers /xxx/account/foo.do.

                        if ( uri.startsWith( pattern.substring( 0, pattern.length() - 1 ) ) )
                        {
                            matchingConstraint = securityConstraint;
                            matchingPathLen = pattern.length();
                        }
                    }
                    else if ( matchingConstraint == null
                              && pattern.equals( "*." + fileExtension ) )
                    {
                        // An extension pattern is taken only while nothing has matched yet, and it
                        // leaves matchingPathLen at -1, so any later prefix match still replaces
                        // it.
                        matchingConstraint = securityConstraint;
                    }
                    else if ( pattern.equals( uri ) )
                    {
                        matchingConstraint = securityConstraint;
                        // An exact match overrides any earlier prefix or extension match; break
                        // leaves the pattern loop and foundExact stops the two outer loops.
                        foundExact = true;
                        break;
                    }
                }
            }
        }

        if ( matchingConstraint != null )
        {
            UserDataConstraintMBean udc = matchingConstraint.getUserDataConstraint();

            if ( udc != null )
            {
                String transportGuarantee = udc.getTransportGuarantee();

                if ( transportGuarantee != null )
                {
                    if ( debug.isOn() )
                        debug.out( "Found transport-guarantee of " + transportGuarantee + " for URI " + uri );

                    // Guarantee values are compared ignoring case, and each answer is cached
                    // before returning so the next call for this URI skips the scan.
                    if ( transportGuarantee.equalsIgnoreCase( TRANSPORT_CONFIDENTIAL )
                         || transportGuarantee.equalsIgnoreCase( TRANSPORT_INTEGRAL ) )
                    {
                        cache.put( uri, PROTOCOL_SECURE );
                        return Boolean.TRUE;
                    }
                    else if ( transportGuarantee.equalsIgnoreCase( TRANSPORT_NONE ) )
                    {
                        cache.put( uri, PROTOCOL_UNSECURE );
                        return Boolean.FALSE;
                    }
                }
            }
        }

        // Use unspecified.

        cache.put( uri, PROTOCOL_UNSPECIFIED );
        // Reached for no match, no user-data constraint, a null guarantee or an unrecognised
        // value; code 0 is cached just above so later calls return null from the cache.
        return null;
    }


    @Override
    public boolean ensureAppDeployment( HttpServletRequest request, HttpServletResponse response,
                                        ServletContext context )
    {
        try
        {
            WebAppServletContext wlContext = null;
            // AppManager is given only the concrete WebLogic context; scoped or other contexts are
            // not unwrapped here, so the check is skipped and false is returned.
            if ( ! ( context instanceof WebAppServletContext ) )
            {
                if ( debug.isOn() )
                    debug.out( "ServletContext is of type " + context.getClass().getName()
                               + " (not " + WebAppServletContext.class.getName()
                               + ").  Skipping ensureAppDeployment." );

                return false;
            }
            else
            {
                wlContext = ( WebAppServletContext ) context;
            }

            // True from AppManager means a redeploy occurred, which the debug output reports as
            // the request having been forwarded again; REDEPLOY_CALLBACK's beforeRedeploy
            // invalidates any existing session.
            if ( AppManager.ensureAppDeployment( request, response, wlContext,
                                                 REDEPLOY_CALLBACK, REDEPLOY_CALLBACK ) )
            {
                if ( debug.isOn() )
                {
                    System.err.println( "A redeploy occurred.  The request has been reforwarded." );
                    System.err.println( "The request was " + request.getRequestURI() );
                }

                return true;
            }
        }
        catch ( Exception e )
        {
            // Any failure is logged and answered with false, the same result as when no redeploy
            // occurred.
            logger.error( "Error during recompilation/redeployment", e );

            if ( debug.isOn() )
            {
                debug.out( "An exception occurred during ensureAppDeployment(): " + e.getMessage() );
                e.printStackTrace();
            }

            logger.error( "An exception occurred during ensureAppDeployment", e );
        }

        return false;
    }


    @Override
	public ServletContext getServletContext( HttpServletRequest request )
    {
        ServletRequest internalRequest = request;

        // Peels off every HttpServletRequestWrapper layer to reach the container's own request,
        // which supplies the context.
        while ( internalRequest instanceof HttpServletRequestWrapper )
            internalRequest = ( ( HttpServletRequestWrapper ) internalRequest ).getRequest();

        assert internalRequest instanceof ServletRequestImpl : internalRequest.getClass().getName();
        return ( ( ServletRequestImpl ) internalRequest ).getContext();
    }


    /**
     * Returns the negation of WebLogic's webflowCheckAccess for the uri, so true whenever that
     * call returns false.
     */
    @Override
	public boolean checkSecurity( String uri, HttpServletRequest request,
                                  HttpServletResponse response, ServletContext context )
    {
        WebAppServletContext wlsContext;
        ServletRequestImpl wlsRequest;
        ServletResponseImpl wlsResponse;

        // For a WebLogic context, request and response are unwrapped until WebLogic's
        // implementation class or a non-wrapper is reached; each loop stops at the first
        // implementation object even if outer wrappers remain below it.
        if ( context instanceof WebAppServletContext )
        {
            wlsContext = ( WebAppServletContext ) context;

            while ( ! ( request instanceof ServletRequestImpl )
                    && request instanceof ServletRequestWrapper )
            {
                request = ( HttpServletRequest ) ( ( ServletRequestWrapper ) request ).getRequest();
            }

            while ( ! ( response instanceof ServletResponseImpl )
                    && response instanceof ServletResponseWrapper )
            {
                response = ( HttpServletResponse ) ( ( ServletResponseWrapper ) response ).getResponse();
            }

            assert request instanceof ServletRequestImpl : request.getClass().getName();
            assert response instanceof ServletResponseImpl : response.getClass().getName();
            wlsRequest = ( ServletRequestImpl ) request;
            wlsResponse = ( ServletResponseImpl ) response;
        }
        else if ( context instanceof ScopedServletContext )
        {
            // For a scoped context, the real context and the outer request and response kept by
            // the scoped wrappers are used instead of walking wrapper chains.
            wlsContext = ( WebAppServletContext ) (
                    ( ScopedServletContext ) context ).getRealContext();
            wlsRequest = ( ServletRequestImpl )
                    ScopedServletUtils.unwrapRequest( request ).getOuterRequest();
            wlsResponse = ( ServletResponseImpl )
                    ScopedServletUtils.unwrapResponse( response ).getOuterResponse();
        }
        else
        {
            // Any other context type fails this assertion when assertions are enabled, and
            // otherwise yields false.
            assert false : context.getClass().getName();
            return false;
        }

        // check security
        return ! wlsContext.webflowCheckAccess( uri, wlsRequest, wlsResponse );
    }


    @Override
	public final int getListenPort()
    {
        // Both ports come from the local server's configuration; the secure one is the SSL
        // listener's port.
        return Admin.getInstance().getLocalServer().getListenPort();
    }


    @Override
	public final int getSecureListenPort()
    {
        return Admin.getInstance().getLocalServer().getSSL().getListenPort();
    }


    @Override
	public void login( String username, String password, HttpServletRequest request )
            throws LoginException
    {
        if ( debug.isOn() ) debug.out( "User login: ", username );

        // Authenticates the name and password against the request through WebLogic's weak
        // authentication, which reports its outcome as an int status.
        int result = ServletAuthentication.weak( username, password, request );

        // Any result other than 0 is a failed login.
        if ( result != 0 )
        {
            throw new FailedLoginException(
                    Bundle.getString( "PageFlow_LoginFailed", username ) );
        }
    }


    @Override
	public void logout( boolean invalidateSession, HttpServletRequest request )
    {
        // True invalidates all sessions through invalidateAll; false only logs the user out and
        // leaves the session in place.
        if ( invalidateSession )
        {
            if ( debug.isOn() ) debug.out( "Logout - invalidate sessions" );

            ServletAuthentication.invalidateAll( request );
        }
        else
        {
            if ( debug.isOn() ) debug.out( "Logout - leave session" );

            ServletAuthentication.logout( request );
        }
    }


    /**
     * Serves as both the before- and after-redeploy callback; only beforeRedeploy acts, and
     * getSession(false) means an existing session is invalidated while none is ever created.
     */
    protected static final class AppRedeployCallback
            implements AppManager.RedeployCallback
    {
        public void beforeRedeploy( HttpServletRequest request, HttpServletResponse response,
                                    ServletContext servletContext )
        {
            //
            // Invalidate the session.
            //
            HttpSession session = request.getSession( false );
            if ( session != null ) {
                if ( debug.isOn() ) {
                    debug.out( "A redeploy is occurring.  Invalidating the session." );
                    // With debugging on, the stack of the thread triggering the redeploy is
                    // printed to stderr between separator lines.
                    System.err.println( "---------------------------------------------------" );
                    Thread.dumpStack();
                    System.err.println( "---------------------------------------------------" );
                }
                logger.info("A redeploy is occurring.  Invalidating the session." );
                session.invalidate();
            }
        }

        /**
         * Nothing needs doing after a redeploy, so this is empty.
         */
        public void afterRedeploy( HttpServletRequest request, HttpServletResponse response,
                                   ServletContext servletContext )  {}
    }
}
