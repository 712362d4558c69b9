package com.bea.wlw.netui.pageflow;

import com.bea.wlw.netui.script.ExpressionEvaluator;
import com.bea.wlw.netui.script.ExpressionEvaluatorFactory;
import com.bea.wlw.netui.script.ExpressionUpdateException;
import com.bea.wlw.netui.script.xscript.ContextHelper;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.taglib.html.Constants;
import org.apache.struts.upload.MultipartRequestHandler;

/**
 * Binds posted values whose parameter names are expressions (<code>{actionForm.name}</code>)
 * back into the objects they name.  A name that carries a registered prefix,
 * <code>prefix:{expression}</code>, goes first to that prefix's handler, which decides the
 * values to bind.
 */
public class ProcessPopulate
{
    private static final Logger logger = Logger.getInstance( ProcessPopulate.class );

    /** Separates a handler's prefix from the expression in a parameter name. */
    public static final char PREFIX_SEPARATOR = ':';

    private static final Map handlers = Collections.synchronizedMap( new HashMap() );

    /**
     * The expression a posted parameter binds to, and the values to bind.
     */
    public static class ExpressionUpdateNode
    {
        public String expression;
        public String[] values;
    }

    public static void registerPrefixHandler( String prefix, RequestParameterHandler handler )
    {
        handlers.put( prefix, handler );
    }

    /**
     * Writes each posted parameter whose name is an expression, and each uploaded file whose field
     * name is one, into the object it names; the form bean is the <code>actionForm</code> context.
     */
    public static void populate( HttpServletRequest request, ActionForm form )
    {
        ExpressionEvaluator ee = ExpressionEvaluatorFactory.getInstance();
        Map contexts = Collections.singletonMap( ContextHelper.REQUEST, request );
        Object oldBean = request.getAttribute( Constants.BEAN_KEY );
        if ( form != null )
            request.setAttribute( Constants.BEAN_KEY, form );
        try
        {
            for ( Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
            {
                String name = (String)e.nextElement();
                ExpressionUpdateNode node = new ExpressionUpdateNode();
                node.expression = name;
                node.values = request.getParameterValues( name );
                int sep = name.indexOf( PREFIX_SEPARATOR );
                RequestParameterHandler handler = sep > 0 ? (RequestParameterHandler)handlers.get( name.substring( 0, sep ) ) : null;
                if ( handler != null )
                {
                    node.expression = name.substring( sep + 1 );
                    handler.process( request, name, node );
                }
                update( ee, node.expression, node.values, contexts );
            }
            MultipartRequestHandler mrh = form != null ? form.getMultipartRequestHandler() : null;
            if ( mrh != null && mrh.getFileElements() != null )
            {
                for ( Iterator i = mrh.getFileElements().entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry file = (Map.Entry)i.next();
                    update( ee, (String)file.getKey(), file.getValue(), contexts );
                }
            }
        }
        finally
        {
            request.setAttribute( Constants.BEAN_KEY, oldBean );
        }
    }

    private static void update( ExpressionEvaluator ee, String expression, Object value, Map contexts )
    {
        try
        {
            if ( ee.isExpression( expression ) )
                ee.update( expression, value, contexts, true );
        }
        catch ( ExpressionUpdateException e )
        {
            logger.warn( e.getLocalizedMessage() );
        }
        catch ( RuntimeException e )
        {
            logger.warn( "The posted parameter " + expression + " was not bound: " + e );
        }
    }
}
