/*
 * Renders as HTML the exception stored in request scope, looking first under the Struts exception
 * key and then under the servlet error attribute. doStartTag formats whatever it finds with
 * HtmlExceptionFormatter and writes it straight to the page. The two boolean attributes decide
 * whether message text and a stack trace are included, and release restores their defaults.
 */
package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.util.HtmlExceptionFormatter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.ResponseUtils;

/**
 * @netui:tag name="exceptions"
 *            description="Renders the exception stored in the request."
 *            body-content="JSP"
 */
public class Exceptions extends TagSupport{
    
    /**
     * @netui:attribute description="Prevents the rendering of the exception message."
     *                  required="false"
     *                  rtexprvalue="true"
     *                  type="boolean"
     */  
    protected boolean showMessage = true;
    public boolean getShowMessage()
    {
        return showMessage;
    }
    public void setShowMessage( boolean showMessage)
    {
        this.showMessage = showMessage;
    }
    
    /**
     * @netui:attribute description="Turn on stacktrace display."
     *                  required="false"
     *                  rtexprvalue="true"
     *                  type="boolean"
     */
	protected boolean showStackTrace = false;
	public boolean getShowStackTrace()
	{
	    return showStackTrace;
	}
	public void setShowStackTrace( boolean showStackTrace)
	{
	    this.showStackTrace = showStackTrace;
	}
	    
    public int doStartTag() throws JspException {
        StringBuffer results = new StringBuffer(128);
        // The Struts exception takes precedence; the servlet container's error attribute is read
        // only when the Struts one is absent.
        Throwable e = ( Throwable )pageContext.getAttribute( Globals.EXCEPTION_KEY, PageContext.REQUEST_SCOPE );
        if( e == null )
            e = ( Throwable )pageContext.getAttribute( "javax.servlet.error.exception",  PageContext.REQUEST_SCOPE );
        
        // When neither attribute holds an exception, nothing is written.
        if( e != null )
        {
            if( showMessage )
            {
                // A null or empty message falls back to the class name, e.g. a
                // NullPointerException without a message is labelled
                // "java.lang.NullPointerException".
                if( e.getMessage() != null && e.getMessage().length()>0 )
                {
                    results.append( HtmlExceptionFormatter.format( e.getMessage(), e, showStackTrace ) );
                }
                else
                {
                    results.append( HtmlExceptionFormatter.format( e.getClass().getName(), e, showStackTrace ) );
                }
            }
            else
            {
                results.append( HtmlExceptionFormatter.format( null, e, showStackTrace ) );
            }
            
            ResponseUtils.write( pageContext, results.toString() );            
        }
        
        // The tag body is skipped whether or not an exception was rendered.
        return SKIP_BODY;
    }
    
    public void release() {
        super.release();
        // Resetting to the field initializers keeps a reused tag instance from carrying attribute
        // values into its next use.
        showMessage = true;
        showStackTrace = false;
    }
}
