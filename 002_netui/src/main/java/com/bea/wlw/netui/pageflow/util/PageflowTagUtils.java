package com.bea.wlw.netui.pageflow.util;

import com.bea.wlw.netui.pageflow.PageFlowUtils;

import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

/**
 * Static helpers that tags use to build the URLs of actions and resources.
 */
public class PageflowTagUtils
{
    /**
     * @return whether <code>action</code> is an action of the request's module or of the global
     *         module
     */
    public static boolean isAction( HttpServletRequest request, HttpServletResponse response,
                                    ServletContext servletContext, String action )
    {
        String mappingName = URLRewriterService.getActionMappingName( action );
        ModuleConfig mc = (ModuleConfig)request.getAttribute( Globals.MODULE_KEY );
        if ( mc != null && mc.findActionConfig( mappingName ) != null )
            return true;
        ModuleConfig global = PageFlowUtils.getGlobalAppConfig( servletContext );
        return global != null && global.findActionConfig( mappingName ) != null;
    }

    /**
     * @return the context-relative path of the action, e.g. <code>/foo/bar.do</code>
     */
    public static String getActionPath( PageContext pageContext, String action )
    {
        String url = createActionURL( pageContext, action );
        return url.substring( ( (HttpServletRequest)pageContext.getRequest() ).getContextPath().length() );
    }

    /**
     * @return the URL of the action in the request's module, with the context path, e.g.
     *         <code>/ctx/foo/bar.do</code>
     */
    public static String createActionURL( PageContext pageContext, String action )
    {
        return RequestUtils.getActionMappingURL( action, pageContext );
    }

    public static String computeURL( PageContext pageContext, String forward, String href, String page, String action,
                                     Map params, String anchor, boolean redirect )
        throws MalformedURLException
    {
        return RequestUtils.computeURL( pageContext, forward, href, page, action, params, anchor, redirect );
    }

    /**
     * @return the URL of the form's action, rewritten for a secure or an unsecure action
     */
    public static String getRewrittenFormAction( String action, PageContext pageContext )
    {
        return rewrite( pageContext, createActionURL( pageContext, action ), URLRewriter.ACTION_SECURE, URLRewriter.ACTION_UNSECURE );
    }

    /**
     * @return the URL of a resource such as an image, rewritten for a secure or an unsecure resource
     */
    public static String prepareResourceUrl( PageContext pageContext, String url )
    {
        return rewrite( pageContext, url, URLRewriter.RESOURCE_SECURE, URLRewriter.RESOURCE_UNSECURE );
    }

    private static String rewrite( PageContext pageContext, String url, String secure, String unsecure )
    {
        boolean needsSecure = ! PageFlowUtils.isAbsoluteURI( url )
                              && URLRewriterService.needsSecure( pageContext.getRequest(), pageContext.getServletContext(), url, true );
        return URLRewriterService.rewriteURL( pageContext.getServletContext(), pageContext.getRequest(), pageContext.getResponse(),
                                              url, needsSecure ? secure : unsecure );
    }
}
