package com.bea.wlw.netui.pageflow.util;

import com.bea.wlw.netui.pageflow.PageFlowUtils;
import com.bea.wlw.netui.util.TemplateHelper;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The <code>DefaultURLRewriter</code> class provides a default URL Handler for PageFlow based
 * applications.  This handler handles PageFlow specific behavior for URLs and then passes the URL
 * off to the next URLRewriter in the chain. <p> The default implementation looks for two things:
 * The first is for a template which the URL has to be applied against.  The
 * second is to deal with secure URLs against non-secure. <p> If the request requires a secure
 * protocol (https) and the original request is not secure, then this handler returns a URL
 * containing https as the protocol and the port for secure requests. <p> If the request does not
 * require a secure protocol (https) and the original request is secure, then this handler returns a
 * URL containing http as the protocol and the port for non-secure requests (http).
 **/
public class DefaultURLRewriter extends URLRewriter 
{
    /**
     * Default implementation; simply calls the next URLRewriter.
     *
     * @param servletctx the ServletContext.
     * @param request    the ServletRequest.
     * @param name       the name to rewrite.
     * @return the rewritten name.
     */
    public String rewriteName( ServletContext servletctx, ServletRequest request, String name )
    {
        URLRewriter nextRewriter = getNextRewriter();
        if(nextRewriter != null)
            return nextRewriter.rewriteName( servletctx, request, name );
        
        return name;
    }


    /**
     * Default implementation, handles re-writing a URL as a secure URL.
     *
     * @param servletCxt the ServletContext.
     * @param request    the ServletRequest.
     * @param response   the ServletResponse.
     * @param url        the url being rewritten.
     * @param module     the URL type (or template reference) used for rewriting.
     * @return the rewritten URL.
     */
    public String rewriteURL( ServletContext servletCxt, ServletRequest request, ServletResponse response, String url, String module )
    {
        // Both casts run before the module is examined, so every call needs an HttpServletRequest
        // and HttpServletResponse, even when no template applies.
        TemplateHelper tmh = new  TemplateHelper( (HttpServletRequest)request, 
                                                  (HttpServletResponse) response );
       
        // A template reference takes precedence, so a templated URL is never switched between http
        // and https here.
        if ( tmh.hasTemplateRef( module ) ) 
        {
            tmh.setTemplate( tmh.getTemplateName( module ) );
            tmh.setUrl( url );
            
            url = tmh.toString();
        }
        else if( module.equals( URLRewriter.ACTION_SECURE ) || module.equals( URLRewriter.RESOURCE_SECURE ) )
        {
        	// The URL changes only when the current scheme differs; on an https request a secure
        	// URL is returned as given.
        	if( ! request.isSecure() )
        	{
	            url = internalRewriteUrl( url, "https", 
	                                 PageFlowUtils
	            					 .getServerAdapter() 
	            					 .getSecureListenPort(),
	            					 request.getServerName() );
        	}
        }
        else 
        {
        	// Every module other than the two secure ones, including "action" and "resource",
        	// counts as non-secure and drops to http when the current request is secure.
        	if( request.isSecure() )
        	{
	            url = internalRewriteUrl( url, "http", 
	                                 PageFlowUtils
	            					 .getServerAdapter()
	            					 .getListenPort(),
	            					 request.getServerName() );
        	}
        }
        
        // The next rewriter receives the URL already rewritten by this one.
        URLRewriter nextRewriter = getNextRewriter();
        if(nextRewriter != null)
        	return nextRewriter.rewriteURL( servletCxt, request, response, url, module );
        
        return url;
    }
    
    private String internalRewriteUrl( String url, String protocol, int port, String host )
    {
        if(!PageFlowUtils.isAbsoluteURI(url) )
        {
	        StringBuffer urlBuf = new StringBuffer( protocol );
	        urlBuf.append("://");
	        urlBuf.append(host);
	        urlBuf.append(":");
	        urlBuf.append(port);
	        urlBuf.append(url);
	        url = urlBuf.toString();
        }
        
        return url;
    }
}
