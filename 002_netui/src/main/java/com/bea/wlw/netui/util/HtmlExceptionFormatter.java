package com.bea.wlw.netui.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.struts.util.ResponseUtils;

/**
 * Formats an exception as HTML.
 */
public class HtmlExceptionFormatter
{
    /**
     * @return the escaped message (or the exception's own when <code>message</code> is null) and,
     *         when asked, the escaped stack trace in a &lt;pre&gt; block
     */
    public static String format( String message, Throwable t, boolean showStackTrace )
    {
        StringBuffer buf = new StringBuffer();
        buf.append( ResponseUtils.filter( message != null ? message : t.toString() ) );
        if ( showStackTrace )
        {
            StringWriter sw = new StringWriter();
            t.printStackTrace( new PrintWriter( sw ) );
            buf.append( "<pre>" ).append( ResponseUtils.filter( sw.toString() ) ).append( "</pre>" );
        }
        return buf.toString();
    }
}
