/*
 * Evaluates and updates data-binding expressions embedded in attribute text by running them as
 * scripts in a Rhino JavaScript context. AttributeParser splits an attribute into literal and
 * expression terms. An attribute that is one whole expression yields the unwrapped script result,
 * while a mixed attribute is joined into a String. Each expression term gets a ContextResolver
 * from ContextHelper, which prepares the scope before Rhino evaluates the term and is told after
 * each read or update. The Rhino scope is cached on the ServletRequest found under "request" in
 * the context map, and exit() leaves any Rhino context that execScript entered on the current
 * thread.
 */
package com.bea.wlw.netui.script.xscript;

import org.mozilla.javascript.xml.XMLObject;

import com.bea.wlw.netui.script.ExpressionEvaluationException;
import com.bea.wlw.netui.script.ExpressionEvaluator;
import com.bea.wlw.netui.script.ExpressionUpdateException;
import com.bea.wlw.netui.script.IllegalExpressionException;
import com.bea.wlw.netui.script.xscript.context.WebScriptableObject;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class XScriptEvaluator
    implements ExpressionEvaluator
{
    private static final Debug debug = Debug.getInstance( XScriptEvaluator.class );
    private static final Logger logger = Logger.getInstance( XScriptEvaluator.class );

    /**
     * Request attribute name under which execScript caches the Rhino scope, so later expressions
     * evaluated during the same request reuse it instead of building new standard objects.
     */
    private static final String NETUI_SCOPE_KEY = "netui_script_scope_key";
    /**
     * Passed to Context.setOptimizationLevel; in Rhino, -1 selects interpreted mode, so scripts
     * are not compiled to Java classes.
     */
    private static final int OPTIMIZATION_LEVEL = -1;

    /**
     * @exception ExpressionEvaluationException Thrown when there is an error changing or updating the
     * lookup context.
     */
    public String changeContext( String expression,
                                 String oldToken,
                                 String newToken,
                                 int lookupIndex )
        throws ExpressionEvaluationException
    {
        // Any failure from AttributeParser.changeContext, checked or unchecked, is logged and
        // rewrapped as an ExpressionEvaluationException that carries the original expression and
        // the root cause.
        try
        {
            return AttributeParser.changeContext(expression, oldToken, newToken, lookupIndex);
        }
        catch(Exception e)
        {
            final String msg = "Error when trying to replace old token '" +oldToken+ "' with new token '" +newToken+ "' and index '" +lookupIndex+ "': " + Util.getRootCause(e).toString();
            logger.info( msg, e );
            ExpressionEvaluationException eee = new ExpressionEvaluationException( msg, expression, e );
            // The localized message receives the lookup index boxed as an Integer, alongside both
            // tokens and the localized root-cause text.
            eee.setLocalizedMessage
               ( Bundle.getErrorString("XScript_XScriptEvaluator_changeContextError",
                                       new Object[] { oldToken, newToken, new Integer(lookupIndex), Util.getLocalizedRootCauseMessage(e) } ) );
            throw eee;
       }
    }


    /**
     * Delegates the rewriting to AttributeParser.qualify, then checks that the result is still a
     * single atomic expression before returning it.
     */
    public String qualify( String contextName, String expr )
        throws ExpressionEvaluationException
    {
        try
        {
            String newExpr = AttributeParser.qualify(contextName, expr);
            // isExpression re-parses the new text strictly and can itself throw
            // IllegalExpressionException. Both that exception and the one built below are thrown
            // inside the try, so the catch rewraps them as ExpressionEvaluationException.
            if(!isExpression(newExpr))
            {
                IllegalExpressionException iee = new IllegalExpressionException
                ( "The expression \""+ expr +"\" can not be qualified with the context \""+ contextName +"\" because it would create an invalid expression.",
                  expr );
                iee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_illegalQualifiedExpression") );
                throw iee;
            }
            return newExpr;
        }
        catch(Exception e)
        {
            final String msg = "Error when trying to create an expression in the namespace '" +contextName+ "' with the text '" +expr+ "'.  Root exception cause: " + Util.getRootCause(e).toString();
            logger.info( msg, e );
            ExpressionEvaluationException eee = new ExpressionEvaluationException( msg, expr, e );
            eee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_qualifyError",
                                                           new Object[] { contextName, expr, Util.getLocalizedRootCauseMessage(e) } ) );
            throw eee;
        }
    }


    /**
     * Checks to see if this attribute is an expression. If there is an error while trying
     * to parse, then this will return false, except for an IllegalExpressionException,
     * which is rethrown.
     */
    public boolean isExpression( String expression )
    {
        try
        {
            // Parsing here is always strict, whatever mode evaluate would use later.
            AttributeParser.ParsedAttribute pa = parseAttribute( expression, true );
            return pa.isExpression();
        }
        catch(IllegalExpressionException iee)
        {
            logger.info( "The expression \"" + expression + "\" is illegal because: " + iee.toString(), iee );
            // A throw from a catch clause is not caught by the sibling catch below, so this
            // exception reaches callers such as qualify and update instead of turning into false.
            throw iee;
        }
        catch( Exception e )
        {
            // don't rethrow, we want this to be a quiet failure
            logger.info( "Exception checking for an expression in '"+expression+"'", e );
            if( debug.ON ) debug.out( Util.exceptionToString( e, true ) );
            return false;
        }
    }


    public boolean containsExpression( String expression )
    {
        // Unlike isExpression, this method has no separate catch for IllegalExpressionException,
        // so an illegal expression is swallowed here and reported as false.
        try
        {
            AttributeParser.ParsedAttribute pa = parseAttribute( expression, true );
            return pa.containsExpression();
        }
        catch( Exception e )
        {
            // don't rethrow, we want this to be a quiet failure
            logger.info( "Exception checking for expressions in '"+expression+"'", e );
            if( debug.ON ) debug.out( Util.exceptionToString( e, true ) );
            return false;
        }
    }


    public Object evaluateStrict( String expression, Map contextMap )
        throws ExpressionEvaluationException
    {
        // Strict parsing is chosen here, while the private evaluate passes false for the same
        // work.
        return evaluateInternal( expression, contextMap, true );
    }


    /**
     * Evaluates the expression using non-strict parsing and returns the result.
     */
    private Object evaluate( String expression, Map contextMap )
        throws ExpressionEvaluationException
    {
        return evaluateInternal( expression, contextMap, false );
    }


    /**
     * Parses the attribute in the requested mode, then either evaluates its single expression term
     * or walks every term to build a String.
     */
    private Object evaluateInternal( String expression, Map contextMap, boolean strictParsing )
        throws ExpressionEvaluationException
    {
        if( debug.ON ) debug.out( "expression=\"" + expression + "\" strictParsing: " + strictParsing );

        // Null and empty input return null before any parsing, so no exception is raised for them.
        if( expression == null ) return null;
        if( expression.equals("") ) return null;

        try
        {
            final AttributeParser.ParsedAttribute pa = parseAttribute( expression, strictParsing );
            final List terms = pa.getTerms();

            if( debug.ON ) AttributeParser.printParsedExpression( pa );

            // if the entire attribute is one expression, we should
            // return the unwrapped result.  If, however, the attribute
            // is a composite expression, we must return a concatenated
            // String.
            if( pa.isExpression() )
            {
                // For an atomic attribute the script result is returned unwrapped as a Java
                // object, so the caller may receive a non-String value such as a Number or a bean.
                final AttributeParser.ExprTerm term = pa.getAtomicExpressionTerm();
                Object obj = execRead( term, contextMap );
                obj = unwrapResult( expression, obj );
                return obj;
            }
            else
            {
                // A composite attribute without a term list yields null rather than an empty
                // String.
                if( terms == null ) return null;

                final StringBuffer buf = new StringBuffer();
                AttributeParser.AttrTerm t = null;

                for(int i = 0; i < terms.size(); i++)
                {
                    t = (AttributeParser.AttrTerm)terms.get(i);

                    // Terms are appended in parse order. Any term whose type is neither LITERAL
                    // nor EXPR is skipped and adds nothing to the output.
                    if( t.type == AttributeParser.AttrTerm.LITERAL )
                    {
                        if( debug.ON ) debug.out( "LITERAL: " + t.toString() );
                        buf.append( t.toString() );
                    }
                    else if( t.type == AttributeParser.AttrTerm.EXPR )
                    {
                        if( debug.ON ) debug.out( "EXPR: " + t.toString() );
                        Object obj = execRead( (AttributeParser.ExprTerm)t, contextMap );
                        obj = unwrapResult( expression, obj );

                        // in composite mode, return the string value
                        if( debug.ON ) debug.out( "EXPR result: " + obj );

                        // For example, a literal "Total: " followed by an expression that
                        // evaluates to 5 yields "Total: 5". If that expression yields null or
                        // Undefined, the output is "Total: [NULL expression result]".
                        if( obj != null )
                            buf.append( obj.toString() );
                        else
                            buf.append("[NULL expression result]");
                    }
                }

                return buf.toString();
            }
        }
        catch( Exception e )
        {
            // Parse errors, missing contexts and script errors all arrive here. Each is wrapped
            // with the names of the contexts in the map, so the message shows which bindings were
            // available.
            final String[] contexts = Util.getAvailableContextNames( contextMap );
            final String contextsStr = Util.getAvailableContextNamesString( contextMap );
            final String msg = "Caught exception when evaluating expression '" + expression + "' with available binding contexts " + contextsStr + ". Root exception cause: " + Util.getRootCause(e).toString();
            logger.info( msg, e );
            if(debug.ON) debug.out( Util.exceptionToString(e, true) );
            ExpressionEvaluationException eee = new ExpressionEvaluationException( msg, expression, e );
            eee.setAvailableContexts(contexts);
            eee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_evaluateError",
                                     new Object[] { expression, contextsStr, Util.getLocalizedRootCauseMessage(e) } ) );
            throw eee;
        }
    }


    /**
     * Sets value at the location named by an atomic expression. XML expressions are rewritten into
     * an update script and run; other expressions are split into a branch and a leaf, with the
     * value put on the object the branch yields.
     */
    public void update( String expression, Object value, Map contextMap, boolean requestParameter )
        throws ExpressionUpdateException
    {
        // do a full parsing of the expression up front
        // to make sure it is an update-able expression.
        if( !isExpression( expression ) )
        {
            // This check and the second parse below run outside the try, so their exceptions reach
            // the caller without being wrapped as ExpressionUpdateException.
            final String msg = "The expression \"" +expression+ "\" can not be updated because it is not atomic.";
            ExpressionUpdateException eue = new ExpressionUpdateException( msg, expression, value );
            eue.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_nonAtomicUpdateExpression", new Object[] { expression }) );
            logger.warn( msg );
            throw eue;
        }

        if( debug.ON )
        {
            debug.out( "======================= Start update" );
            debug.here();
            debug.out( "\n\texpression: " + expression + "\n\tvalue: " + value );
        }

        final AttributeParser.ParsedAttribute pa = parseAttribute( expression, true );

        // if this is a literal, don't perform the update
        if( !pa.isExpression() ) return;

        try
        {
            // From here on every failure, including the IllegalExpressionExceptions built below,
            // is wrapped by the catch into an ExpressionUpdateException.
            final AttributeParser.ExprTerm expr = pa.getAtomicExpressionTerm();

            if( expr.getExpression() == null || expr.getExpression().equals("") )
            {
                IllegalExpressionException iee = new IllegalExpressionException( "An empty expression can not be used to update a value." );
                iee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_emptyExpression") );
                throw iee;
            }

            // just like evaluate, set up the context resolver for this expression
            final ContextResolver contextR = getContextResolver( expr );
            // The resolver is looked up before any evaluation, so a read-only context is rejected
            // without running the script.
            if( !contextR.isWritable() )
            {
                IllegalExpressionException iee = new IllegalExpressionException
                ( "Attempt to update a read-only databinding context named \""+expr.getContext()+"\"." );
                iee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_updateReadOnlyContextError", new Object[] { expr.getContext() } ) );
                throw iee;
            }
            // When the value comes from a request parameter, the context must also accept request
            // writes; a context can be writable in general yet refuse this case.
            if( requestParameter && !contextR.isRequestWritable() )
            {
                IllegalExpressionException iee = new IllegalExpressionException
                ( "Attempt to update a databinding context named \""+expr.getContext()+"\" that cannot be written by a request paramter." );
                iee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_requestUpdateError", new Object[] { expr.getContext() } ) );
                throw iee;
            }


            // XML expressions are updated by evaluating a generated update expression
            if( expr.isXMLExpression() )
            {
                // XML updates always pass String as the target type to the update helper.
                final Class type = String.class; // always;

                // have to redo the expression here to get the data binding setter method
                final AttributeParser.ExprTerm newExpr = ExpressionUpdateHelper.generateUpdateExpression( expr, value, type );

                // this call sets the final value for this update
                execUpdate( newExpr, contextMap, contextR );
            }
            else
            {
                // The branch is evaluated to find the target object; the leaf is then used as a
                // key on that target and is either an Integer index or a String name, as the casts
                // below show.
                final AttributeParser.ExprTerm branch = expr.getBranchExpression();
                final Object leaf = expr.getLeafIdentifier();

                if( debug.ON ) debug.out( "branch expr: "+branch.getExpression()+" leaf expr: "+leaf+" leaf type: "+leaf.getClass() );

                // execUpdate runs the branch script and calls the resolver's afterUpdate at once,
                // so afterUpdate runs before the value is actually stored below.
                final Object target = execUpdate( branch, contextMap, contextR );
                // Rhino's NOT_FOUND sentinel means the branch named nothing, so there is no object
                // on which to set the value.
                if(target == Scriptable.NOT_FOUND)
                {
                    IllegalExpressionException iee = new IllegalExpressionException
                    ( "Could not update the value from the expression \""+expression+"\"; the object on which to set the value could not be found" );
                    iee.setLocalizedMessage( Bundle.getErrorString("XScript_XScriptEvaluator_objectNotFoundError", new Object[] { expression } ) );
                    throw iee;
                }


                // check if target is a Scriptable object
                if( target instanceof WebScriptableObject )
                {
                    // An Integer leaf uses the indexed put and any other leaf is cast to String. A
                    // leaf of another type causes a ClassCastException, which the catch wraps.
                    if( leaf instanceof Integer )
                        ((Scriptable)target).put( ((Integer)leaf).intValue(), (Scriptable)target, value );
                    else
                        ((Scriptable)target).put( (String)leaf, (Scriptable)target, value );
                }
                // check if target is an XML scriptable object
                else if( target instanceof XMLObject )
                {
                    // XML objects are also scriptable; the value is set by property name
                    ((Scriptable)target).put( (String)leaf, (Scriptable)target, value );
                }
                else
                {
                    // unwrap the target if need be
                    final Object unwrapped = unwrapResult( expression, target );

                    // try to discover a setter method
                    ExpressionUpdateHelper.setProperty( expression, unwrapped, leaf, value );
                }
            }
        }
        catch( Exception e )
        {
            final String[] contexts = Util.getAvailableContextNames( contextMap );
            final String contextsStr = Util.getAvailableContextNamesString( contextMap );
            final String msg = "Exception when attempting to update the expression '" + expression + "' with the value '" + ((value != null) ? value.toString() : "null") + "' with the available contexts " + contextsStr + ".  Root exception cause: " + Util.getRootCause(e).toString();

            logger.info( msg, e );
            if(debug.ON) debug.out( Util.exceptionToString(e, true) );

            ExpressionUpdateException eue = new ExpressionUpdateException( msg, expression, value, e );
            eue.setAvailableContexts( contexts );
            eue.setLocalizedMessage( Bundle.getErrorString( "XScript_XScriptEvaluator_updateError",
                                                            new Object[] { expression,
                                                                           ((value != null) ? value.toString() : "null"),
                                                                           contextsStr,
                                                                           Util.getLocalizedRootCauseMessage( e ) } ) );
            throw eue;
        }
    }





    /**
     * ExpressionEvaluator Implementation
     *
     */
    public final void enter()
    {
    }


    /**
     * enter() does nothing because execScript enters a Rhino context lazily; exit() leaves it only
     * if this thread currently has one.
     */
    public final void exit()
    {
        if( Context.getCurrentContext() != null ) Context.exit();
    }



    /**
     * Package Private API
     */
    static final Object execRead( AttributeParser.ExprTerm expr,
                                  Map contexts )
        throws Exception
    {
        // An empty term returns null before a resolver is looked up, so an unknown context goes
        // unreported in this case.
        if( expr.getExpression() == null || expr.getExpression().equals("") ) return null;

        // getContextResolver throws IllegalContextStateException when the term's context has no
        // resolver, so execScript never runs without one.
        final ContextResolver cr = getContextResolver( expr );
        final Object o = execScript( expr, contexts, cr );

        // notify the resolver that the expression has been read
        cr.afterRead( expr.getExpression(), contexts );

        return o;
    }


    /**
     * Same sequence as execRead, but it uses the resolver the caller has already checked for
     * writability and calls afterUpdate instead of afterRead.
     */
    static final Object execUpdate( AttributeParser.ExprTerm expr,
                                    Map contexts,
                                    ContextResolver contextResolver )
        throws Exception
    {
        // the update is performed as an evaluation of the expression

        final Object o = execScript( expr, contexts, contextResolver );
        // Runs only when the script succeeds; an exception from execScript skips this
        // notification.
        contextResolver.afterUpdate( expr.getExpression(), contexts );

        return o;
    }


    static final Object execScript( AttributeParser.ExprTerm expr,
                                    Map contexts,
                                    ContextResolver contextResolver )
        throws Exception
    {
        if( debug.ON )
        {
            debug.here();
            debug.out( "======================= Start evaluation '" + expr.getExpression() + "'" );
        }

        Object result = null;
        try
        {
            final String expression = expr.getExpression();
            Scriptable scope = null;
            // The context map must hold the ServletRequest under "request". The scope cache below
            // reads and writes attributes on it, so a missing entry fails with an exception that
            // is logged and rethrown.
            final ServletRequest request = (ServletRequest)contexts.get("request");

            // first get a current context, entering a new one if needed
            Context cx = Context.getCurrentContext();
            // A new Context is entered only when the thread has none. Only then is a standard
            // scope built and cached, so the first evaluation on a thread seeds the request's
            // scope.
            if( cx == null )
            {
                cx = Context.enter();
                cx.setOptimizationLevel(OPTIMIZATION_LEVEL);
                scope = cx.initStandardObjects(null);

                // cache the scope on the request
                request.setAttribute( NETUI_SCOPE_KEY,
                                      scope );
            }

            // "scope" will be null if the attribute lookup fails
            scope = (Scriptable)request.getAttribute( NETUI_SCOPE_KEY );
            // If a Context was already current but this request has no cached scope, a fresh scope
            // is built for this call only and is not stored on the request.
            if( scope == null )
            {
                scope = cx.initStandardObjects(null);
            }

            // let the context resolver set up the scope for this expression
            contextResolver.resolve( scope, expression, contexts );

            result = cx.evaluateString( scope, expression, "<cmd>", 1, null );
        }
        catch( Exception e )
        {
            logger.info( "Exception evaluating expression \"" + expr.getExpression() + "\" with contexts: " + Util.getAvailableContextNamesString( contexts ), e );
            // Rethrown after logging so that evaluateInternal or update can wrap it with context
            // names.
            throw e;
        }
        finally
        {
            if( debug.ON )
            {
                debug.out( "expression result: " + result );
                debug.out( "======================= End evaluation" );
            }
        }

        return result;
    }


    /**
     * Converts a Rhino result to a plain Java value. A NativeJavaObject gives its wrapped Java
     * object, Undefined becomes null, and anything else, such as a String or a Number returned by
     * Rhino, passes through unchanged.
     */
    static final Object unwrapResult( String expression, Object result )
    {
        Object o = null;

        if( result instanceof NativeJavaObject )
        {
            o = ((NativeJavaObject)result).unwrap();
        }
        else if( result instanceof Undefined )
        {
             // if the result could not be determined, just return null
             logger.info( "The expression \"" +expression+ "\" returned an undefined result and may not be valid." );

             if( debug.ON )
                debug.out( "The expression \"" +expression+ "\" returned an undefined result and may not be valid." );

             // Returns directly, so the type log line below is skipped for Undefined results.
             return null;
        }
        else
        {
            o = result;
        }

        if( debug.ON ) debug.out( "returning unwrapped result of type: " + ((o == null) ? "null" : o.getClass().getName()) );
        return o;
    }


    private static final ContextResolver getContextResolver( AttributeParser.ExprTerm exprTerm )
    {
        // ContextHelper.initializeScope chooses a resolver from the term's context; null means no
        // known context matched.
        final ContextResolver cr = ContextHelper.initializeScope( exprTerm );
        if( cr == null )
        {
            //
            // Serious error condition
            // Since we can't continue on our merry way, we must bail
            //
            logger.info( "The context \"" +exprTerm.getContext()+ "\" could not be found" );
            IllegalContextStateException ice = new IllegalContextStateException
            ( "The context \""+exprTerm.getContext()+"\" could not be found." );
            ice.setLocalizedMessage
               ( Bundle.getErrorString( "XScript_XScriptEvaluator_noContextResolver", new Object[] { exprTerm.getContext() } ) );
            // IllegalContextStateException is thrown here, and the public callers' catch blocks
            // rewrap it as an evaluation or update exception.
            throw ice;
        }
        return cr;
    }


    /**
     * Parses the attribute.
     */
    private final AttributeParser.ParsedAttribute parseAttribute( String attribute, boolean strictParsing)
    {
        // Strict mode is used by isExpression, containsExpression, update and evaluateStrict; only
        // the private evaluate passes false.
        return AttributeParser.parse( attribute, strictParsing );
    }
}
