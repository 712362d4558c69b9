package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.pageflow.PageFlowUtils;
import com.bea.wlw.netui.script.xscript.context.WebScriptableObject;
import com.bea.wlw.netui.tags.DataAccessProvider;
import com.bea.wlw.netui.tags.databinding.bundle.BundleContext;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.Constants;
import org.mozilla.javascript.Scriptable;

/**
 * The binding contexts that expressions may name, and the wrapping of Java values for scripts.
 * <p>
 * Callers of the evaluator pass a Map that holds the ServletRequest under {@link #REQUEST}, and
 * when they run in a JSP page, the PageContext under {@link #PAGE_CONTEXT} and the evaluating tag
 * under {@link #TAG}.
 */
public class ContextHelper
{
    public static final String REQUEST = "request";
    public static final String PAGE_CONTEXT = "pageContext";
    public static final String TAG = "tag";

    private static final Map resolvers = new TreeMap();

    static
    {
        register( new Binding( "pageFlow", true, true )
        {
            Object lookup( Map contexts )
            {
                return PageFlowUtils.getCurrentPageFlow( request( contexts ) );
            }
        } );
        register( new Binding( "globalApp", true, true )
        {
            Object lookup( Map contexts )
            {
                return PageFlowUtils.getGlobalApp( request( contexts ) );
            }
        } );
        register( new Binding( "actionForm", true, true )
        {
            Object lookup( Map contexts )
            {
                return request( contexts ).getAttribute( Constants.BEAN_KEY );
            }
        } );
        register( new Binding( "container", false, false )
        {
            Object lookup( Map contexts )
            {
                Object tag = contexts.get( TAG );
                return tag instanceof Tag ? container( (DataAccessProvider)TagSupport.findAncestorWithClass( (Tag)tag, DataAccessProvider.class ) ) : null;
            }
        } );
        register( new Binding( "bundle", false, false )
        {
            Object lookup( Map contexts )
            {
                PageContext pc = (PageContext)contexts.get( PAGE_CONTEXT );
                final BundleContext bc = (BundleContext)( pc != null ? pc.findAttribute( BundleContext.KEY )
                                                                     : request( contexts ).getAttribute( BundleContext.KEY ) );
                return bc == null ? null : new ReadOnlyMap()
                {
                    public Object get( Object name )
                    {
                        final BundleContext.BundleNode node = bc.getBundle( (String)name );
                        return node == null ? null : new ReadOnlyMap()
                        {
                            public Object get( Object key )
                            {
                                return node.containsKey( (String)key ) ? node.getString( (String)key ) : null;
                            }
                        };
                    }
                };
            }
        } );
        register( new Binding( "pageContext", true, false )
        {
            Object lookup( Map contexts )
            {
                return attributes( contexts, PageContext.PAGE_SCOPE );
            }
        } );
        register( new Binding( "request", true, false )
        {
            Object lookup( Map contexts )
            {
                return attributes( contexts, PageContext.REQUEST_SCOPE );
            }
        } );
        register( new Binding( "session", true, false )
        {
            Object lookup( Map contexts )
            {
                return attributes( contexts, PageContext.SESSION_SCOPE );
            }
        } );
    }

    private static void register( Binding binding )
    {
        resolvers.put( binding.name, binding );
    }

    /**
     * @return the resolver of the term's context, or null when no context has that name
     */
    static ContextResolver initializeScope( AttributeParser.ExprTerm term )
    {
        return (ContextResolver)resolvers.get( term.getContext() );
    }

    /**
     * @return the names of all binding contexts, sorted
     */
    static String[] getContextNames()
    {
        return (String[])resolvers.keySet().toArray( new String[resolvers.size()] );
    }

    /**
     * Wraps a Java value so that a script can navigate it; null, Strings, Numbers, Booleans and
     * script objects are returned as they are.
     */
    public static Object toObject( Object value, Scriptable parent )
    {
        if ( value == null || value instanceof String || value instanceof Number || value instanceof Boolean
             || value instanceof Scriptable )
            return value;
        return new ComplexTypeNativeJavaObject( value, parent );
    }

    /**
     * @return a script object over the attributes of one scope: PageContext.PAGE_SCOPE (null
     *         when the contexts hold no page), REQUEST_SCOPE or SESSION_SCOPE
     */
    private static WebScriptableObject attributes( Map contexts, final int scope )
    {
        final PageContext pc = (PageContext)contexts.get( PAGE_CONTEXT );
        final HttpServletRequest request = request( contexts );
        return scope == PageContext.PAGE_SCOPE && pc == null ? null : new WebScriptableObject()
        {
            protected Object getAttribute( String name )
            {
                switch ( scope )
                {
                    case PageContext.PAGE_SCOPE:
                        return pc.getAttribute( name );
                    case PageContext.REQUEST_SCOPE:
                        return request.getAttribute( name );
                    default:
                        return request.getSession().getAttribute( name );
                }
            }

            protected void setAttribute( String name, Object value )
            {
                switch ( scope )
                {
                    case PageContext.PAGE_SCOPE:
                        pc.setAttribute( name, value );
                        break;
                    case PageContext.REQUEST_SCOPE:
                        request.setAttribute( name, value );
                        break;
                    default:
                        request.getSession().setAttribute( name, value );
                }
            }
        };
    }

    private static HttpServletRequest request( Map contexts )
    {
        return (HttpServletRequest)contexts.get( REQUEST );
    }

    /**
     * The current item, index, data source and metadata of a provider, and its parent provider as
     * <code>container</code>.
     */
    private static Map container( final DataAccessProvider provider )
    {
        return provider == null ? null : new ReadOnlyMap()
        {
            public Object get( Object key )
            {
                if ( "item".equals( key ) )
                    return provider.getCurrentItem();
                else if ( "index".equals( key ) )
                    return new Integer( provider.getCurrentIndex() );
                else if ( "dataSource".equals( key ) )
                    return provider.getDataSource();
                else if ( "metadata".equals( key ) )
                    return provider.getCurrentMetadata();
                else if ( "container".equals( key ) )
                    return container( provider.getProviderParent() );
                return null;
            }
        };
    }

    /**
     * A Map that computes each value on reading; scripts read it by key only.
     */
    private abstract static class ReadOnlyMap
        extends AbstractMap
    {
        public Set entrySet()
        {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Binds the object that {@link #lookup} finds under the context's name on every evaluation,
     * since the scope is shared by all expressions of a request.
     */
    private abstract static class Binding
        implements ContextResolver
    {
        private final String name;
        private final boolean writable;
        private final boolean requestWritable;

        Binding( String name, boolean writable, boolean requestWritable )
        {
            this.name = name;
            this.writable = writable;
            this.requestWritable = requestWritable;
        }

        abstract Object lookup( Map contexts );

        public void resolve( Scriptable scope, String expression, Map contexts )
        {
            Object value = toObject( lookup( contexts ), scope );
            if ( value instanceof WebScriptableObject )
                ( (WebScriptableObject)value ).setParentScope( scope );
            scope.put( name, scope, value );
        }

        public void afterRead( String expression, Map contexts )
        {
        }

        public void afterUpdate( String expression, Map contexts )
        {
        }

        public boolean isWritable()
        {
            return writable;
        }

        public boolean isRequestWritable()
        {
            return requestWritable;
        }
    }
}
