package com.bea.wlw.netui.tags;

import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.script.ExpressionEvaluationException;
import com.bea.wlw.netui.script.ExpressionEvaluatorFactory;
import com.bea.wlw.netui.script.IllegalExpressionException;
import com.bea.wlw.netui.script.xscript.ContextHelper;
import com.bea.wlw.netui.tags.html.Form;
import com.bea.wlw.netui.tags.html.Html;
import com.bea.wlw.netui.util.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.util.ResponseUtils;

/**
 * The base of the tags: HTML attributes by kind (0 general, 1 style and class, 2 event
 * handlers), expressions evaluated against the page's binding contexts, and errors.
 * <p>
 * An error is kept by the tag and handed to its reporter: the tag itself when it is an
 * {@link ErrorReporter}, else the nearest reporting ancestor, else the page's <code>html</code>
 * tag.  A tag whose errors went to a reporter marks them in place (<code>[error #n]</code>) and
 * the reporter lists them; a tag with no reporter writes them in place in full.
 */
public abstract class AbstractBaseTag
    extends BodyTagSupport
{
    private static final String NEXT_ID_KEY = "netui.nextId";

    private Map[] _attributes = new Map[3];
    private ArrayList _errors = null;
    private ErrorReporter _reporter = null;

    public abstract String getTagName();

    protected void registerAttribute( int kind, String name, String value )
    {
        if ( _attributes[kind] == null )
            _attributes[kind] = new LinkedHashMap();
        _attributes[kind].put( name, value );
    }

    protected String getAttribute( int kind, String name )
    {
        return _attributes[kind] == null ? null : (String)_attributes[kind].get( name );
    }

    /**
     * @return the attributes of one kind, each as <code> name="value"</code>, or "" when there are none
     */
    protected String renderAttributes( int kind )
    {
        if ( _attributes[kind] == null )
            return "";
        StringBuffer buf = new StringBuffer();
        for ( Iterator i = _attributes[kind].entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry e = (Map.Entry)i.next();
            if ( e.getValue() != null )
                buf.append( ' ' ).append( e.getKey() ).append( "=\"" ).append( e.getValue() ).append( '"' );
        }
        return buf.toString();
    }

    /**
     * @return whether the whole text is one expression; a malformed expression is registered as an error
     */
    protected boolean isExpression( String text )
    {
        try
        {
            return text != null && ExpressionEvaluatorFactory.getInstance().isExpression( text );
        }
        catch ( IllegalExpressionException e )
        {
            registerTagError( e.getLocalizedMessage() );
            return false;
        }
    }

    protected boolean containsExpression( String text )
    {
        return text != null && ExpressionEvaluatorFactory.getInstance().containsExpression( text );
    }

    /**
     * @return the value of the expression, or null when it fails, which is registered as an error
     */
    protected Object evaluateExpression( String expression, String attrName )
    {
        Map contexts = new HashMap();
        contexts.put( ContextHelper.REQUEST, pageContext.getRequest() );
        contexts.put( ContextHelper.PAGE_CONTEXT, pageContext );
        contexts.put( ContextHelper.TAG, this );
        try
        {
            return ExpressionEvaluatorFactory.getInstance().evaluateStrict( expression, contexts );
        }
        catch ( ExpressionEvaluationException e )
        {
            EvalErrorInfo info = new EvalErrorInfo();
            info.attr = attrName;
            info.expression = expression;
            info.evalExcp = e;
            info.tagType = getTagName();
            registerError( info );
            return null;
        }
    }

    protected String rewriteName( String name )
    {
        return URLRewriterService.rewriteName( pageContext.getServletContext(), pageContext.getRequest(), name );
    }

    /**
     * Registers an error with the message.
     *
     * @return null: the error is kept, and reported where this tag reports its errors
     */
    public String registerTagError( String message )
    {
        TagErrorInfo info = new TagErrorInfo();
        info.message = message;
        info.tagType = getTagName();
        registerError( info );
        return null;
    }

    protected void registerError( AbstractPageError error )
    {
        if ( this instanceof ErrorReporter )
        {
            ( (ErrorReporter)this ).addError( error );
            return;
        }
        if ( _errors == null )
        {
            _errors = new ArrayList();
            _reporter = findReporter();
        }
        _errors.add( error );
        if ( _reporter != null )
            _reporter.addError( error );
    }

    private ErrorReporter findReporter()
    {
        for ( Tag t = getParent(); t != null; t = t.getParent() )
            if ( t instanceof ErrorReporter && ( (ErrorReporter)t ).isReporting() )
                return (ErrorReporter)t;
        if ( pageContext == null )
            return null;
        Object html = pageContext.getAttribute( Html.HTML_TAG_ID );
        if ( html != null )
            return (ErrorReporter)html;
        return (ErrorReporter)pageContext.getRequest().getAttribute( ErrorReporter.CONTAINER_ERRORS );
    }

    protected boolean hasErrors()
    {
        return _errors != null;
    }

    protected void reportErrors()
        throws JspException
    {
        write( getErrorsReport() );
    }

    protected String getErrorsReport()
    {
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; _errors != null && i < _errors.size(); i++ )
        {
            AbstractPageError e = (AbstractPageError)_errors.get( i );
            if ( _reporter != null )
                buf.append( Bundle.getString( "Tags_ErrorMarker", Integer.toString( e.errorNo ) ) );
            else
            {
                String message = e instanceof EvalErrorInfo ? ( (EvalErrorInfo)e ).evalExcp.getLocalizedMessage()
                                                            : ( (TagErrorInfo)e ).message;
                buf.append( Bundle.getString( "Tags_ErrorInline", new Object[]{ e.tagType, filter( message ) } ) );
            }
        }
        return buf.toString();
    }

    protected void write( String text )
        throws JspException
    {
        ResponseUtils.write( pageContext, text );
    }

    /**
     * @return the text with the HTML special characters escaped, or null for null
     */
    protected String filter( String text )
    {
        return text == null ? null : ResponseUtils.filter( text );
    }

    protected Form getNearestForm()
    {
        return (Form)findAncestorWithClass( this, Form.class );
    }

    private Html getHtml()
    {
        Object html = pageContext.getAttribute( Html.HTML_TAG_ID );
        return html != null ? (Html)html : (Html)findAncestorWithClass( this, Html.class );
    }

    /**
     * Registers the tag id with the page's html tag, which writes the ids' script map.
     */
    protected void addHtmlTagId( String tagId, String name )
    {
        Html html = getHtml();
        if ( html != null )
            html.addTagId( tagId, name );
    }

    /**
     * @return the next number of the page's ids, counted by its html tag or, without one, by the page
     */
    protected int getNextId()
    {
        Html html = getHtml();
        if ( html != null )
            return html.getNextId();
        Integer next = (Integer)pageContext.getAttribute( NEXT_ID_KEY );
        int id = next == null ? 0 : next.intValue();
        pageContext.setAttribute( NEXT_ID_KEY, new Integer( id + 1 ) );
        return id;
    }

    protected String formatString( String key, Object[] args )
    {
        return Bundle.getString( key, args );
    }

    public void release()
    {
        super.release();
        _attributes = new Map[3];
        _errors = null;
        _reporter = null;
    }
}
