package com.bea.wlw.netui.pageflow.util;

import com.bea.wlw.netui.pageflow.PageFlowUtils;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * The URLRewriterService manages request-scoped URLRewriters and execute them passing along the
 * necessary parameters and behavior to the URLRewriter.
 *
 * A URLRewriter is installed in the ServletRequest.  It is permissible to provide no URLRewriter,
 * in which case the DefaultURLRewriter is invoked.
 *
 * @see com.bea.wlw.netui.pageflow.util.URLRewriter
 */
public class URLRewriterService 
{
    /**
     * Used for every request with no registered rewriter. getDefaultRewriter hands out new
     * instances, so changing those has no effect on this one.
     */
    private static URLRewriter defaultRewriter = new DefaultURLRewriter();
        
    /**
     * One rewriter per request under this attribute; registering again replaces the previous one.
     */
    private static String URL_REWRITER_KEY = "url_rewriter";
    
    /**
     * getDefaultRewriter returns the default implementation of the URLRewriter that looks for PageFLowController
     * related information and current values of request scope in order to ascertain whether a
     * URL is secure or not.
     * @return DefaultURLRewriter.
     */
    public static final URLRewriter getDefaultRewriter()
    {
        // A new instance on every call, separate from the shared fallback.
        return new DefaultURLRewriter();
    }
    
    /**
     * Handles rewriting the name of an action/forward based upon the URLRewriters chained together.
     */
    public static String rewriteName( ServletContext servletContext, ServletRequest request, String name )
    {
        URLRewriter rw = (URLRewriter)request.getAttribute( URL_REWRITER_KEY );
        String newName = null;
        if ( rw != null )
            newName = rw.rewriteName( servletContext, request, name );
        else
            newName = defaultRewriter.rewriteName( servletContext, request, name );
        
        return newName;
    }

    /**
     * Handles rewriting the URI of an action/forward based upon the URLRewriters chained together and
     * applies the encoding of the URL.
     */
    public static String rewriteURL( ServletContext servletCxt, ServletRequest request, 
                                     ServletResponse response, String uri, String method )
    {
        return rewriteURL( servletCxt, request, response, uri, method, true);
    }
    
    /**
     * Handles rewriting the URI of an action/forward based upon the URLRewriters chained together
     * and applies encoding if doEncode is set to true.
     */
    public static String rewriteURL( ServletContext servletCxt, ServletRequest request, 
                                     ServletResponse response, String uri, String method, boolean doEncode )
    {
        URLRewriter rw = (URLRewriter)request.getAttribute( URL_REWRITER_KEY );
        String newUri = null;
        if ( rw != null )
            newUri = rw.rewriteURL( servletCxt, request, response, uri, method );
        else
            newUri = defaultRewriter.rewriteURL( servletCxt, request, response, uri, method );

        // The response must be an HttpServletResponse here. encodeRedirectURL may add the session
        // id, and a null result from the chain throws NullPointerException.
        if ( doEncode )
        {
            HttpServletResponse httpResp = (HttpServletResponse)response;
            newUri = httpResp.encodeRedirectURL( newUri.toString() );
        }
        return newUri;
    }    
    
    /**
     * registers a URLRewriter with the request such that the URLRewriterService can locate the rewriter in order
     * to execute it.
     */
    public static void registerURLRewriter( ServletRequest request, URLRewriter rw )
    {
        // To run several rewriters, link them with setNextRewriter and register the first one.
        request.setAttribute( URL_REWRITER_KEY, rw );
    }
    
    /**
     * unregisters the URLRewriter from the request such that the DefaultRewriter will be the only executable
     * URLRewriter.
     */
    public static URLRewriter unregisterURLRewriter( ServletRequest request )
    {
        // Returns the rewriter that was registered, or null if there was none.
        URLRewriter rw = (URLRewriter)request.getAttribute( URL_REWRITER_KEY );
        request.removeAttribute( URL_REWRITER_KEY );
        return rw;
    }
    
    /**
     * This method determines what the proper Action class will be based upon the ActionMapping.
     * <p>  The parameter action is passed in as the full URI such as:
     * HTTP://<hostname>:port/<context-name>/<mapped-name>.jap or can also be:
     * /<mapped-name>.jap
     * </p><p>  This method strips all non-essential elements from the URI to produce:
     * /<mapped-name>
     * </p>
     * @param action the action URI.
     * @return the stripped action mapping.
     */
    public static String getActionMappingName( String action )
    {
        // The query is cut first, so a dot inside it is not taken as the extension. For example,
        // "ctx/foo.do?x=1.2" gives "/ctx/foo".
        String retValue = action;
        
        // Strip the query string, then find the last "." period in the URI, this should be
        // the extension, and if that is found, then wipe out anything later than that
        // (including the .).  A leading / is added only if it is missing.
        int q = action.indexOf( "?" );
        if ( q >= 0 )
            retValue = retValue.substring( 0, q );
        
        // This is the last slash in the URI, this should indicate the beginning 
        // name of the mapping
        int s = retValue.lastIndexOf( "/" );
        int p = retValue.lastIndexOf( "." );
        
        // A dot is stripped only when it follows the last slash, so "/a.b/c" stays "/a.b/c".
        if ( p >= 0 && p > s )
        {
            retValue = retValue.substring( 0, p );
        }
        
        if ( !retValue.startsWith( "/" ) )
            retValue = "/" + retValue;
        
        return retValue;
    }
    
    /**
     * Determines whether the given URI needs a secure protocol.  The query string is ignored;
     * if no security setting is found for the URI, the security of the current request is used.
     * @param request the current request.
     * @param context the ServletContext.
     * @param uri the URI to check.
     * @param stripModuleName whether to strip the first path segment from the URI.
     * @return true if the URI needs a secure protocol.
     */
    public static boolean needsSecure( ServletRequest request, ServletContext context, String uri, boolean stripModuleName )
    {
        boolean isSecure = false;
        // With stripModuleName, "/mod/sub/a.do" becomes "/sub/a.do", and "/a.do" stays unchanged.
        // An empty uri throws StringIndexOutOfBoundsException.
        String checkUri = uri;

        // Strip out the stuff that is... not necessary
        if ( checkUri.indexOf( "?" ) > -1 )
        {
            checkUri = checkUri.substring( 0, checkUri.indexOf( "?" ) );
        }

        if ( stripModuleName )
        {
            // The first part of the URI is the context path.
            if ( checkUri.substring( 1 ).indexOf( "/" ) > -1 )
            {
                // skip the leading slash and cut everything before the next slash
                checkUri = checkUri.substring( 1 );
                checkUri = checkUri.substring( checkUri.indexOf( "/" ) );
            }
        }
        
        // This controls whether or not something is secure or not.
        Boolean secureObj = PageFlowUtils.isSecureResource( checkUri, context );
        // Null means no setting exists for the URI, so the current request's scheme is kept.
        if ( secureObj == null )
        {
            isSecure = request.isSecure();
        }
        else 
        {
            isSecure = secureObj.booleanValue();
        }
        
        return isSecure;
    }
}
