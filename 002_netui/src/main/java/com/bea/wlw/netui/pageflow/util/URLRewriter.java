package com.bea.wlw.netui.pageflow.util;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The URLRewriter class is an abstract base class for supporting the notion of determining
 * if a request for an action or forward requires a secure protocol (HTTPS).  <p>  This class is part
 * of list of URLRewriters which are maintain in the
 * {@link com.bea.wlw.netui.pageflow.util.URLRewriterService}.  The URLRewriters are chained
 * together.  Each rewriter can perform a specific task.  <p>  
 * @see com.bea.wlw.netui.pageflow.util.URLRewriterService
 */
public abstract class URLRewriter 
{
    /**
     * Null ends the chain; each rewriter itself decides whether to call its successor.
     */
    private URLRewriter nextRewriter = null;
    
    /**
     * rewriteName rewrites an action/forward name such that the Controller can lookup the 
     * EntryPoint properly.
     */ 
    public abstract String rewriteName( ServletContext servletContext, ServletRequest request, String 
                                        rewriteName );

    /**
     * rewriteURL examines the request and determines if an action/redirect needs to be secure or not
     * and returns the rewritten URL.  This is INTENDED to be a plug-in and chained together.
     */
    public abstract String rewriteURL( ServletContext servletCxt, ServletRequest request, 
                                       ServletResponse response, String uri, String method );
    

    /**
     * DefaultURLRewriter compares module names with equals. Only the two secure names switch a URL
     * to https.
     */
    public static String ACTION_UNSECURE = "action";
    public static String ACTION_SECURE = "secure-action";
    public static String RESOURCE_UNSECURE = "resource";
    public static String RESOURCE_SECURE = "secure-resource";
 
    /**
     * Gets the nextRewriter.
     */
    public URLRewriter getNextRewriter()
    {
        return nextRewriter;
    }

    
    /**
     * Sets the next URLRewriter in the chain for execution.
     */
    public void setNextRewriter( URLRewriter nextRewriter )
    {
        // Replaces any existing successor; null makes this rewriter the last in the chain.
        this.nextRewriter = nextRewriter;
    }
}
