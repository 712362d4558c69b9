package com.bea.wlw.netui.script.xscript;

import java.util.Map;

import org.mozilla.javascript.Scriptable;

/**
 * Binds one named context (such as <code>pageFlow</code>) into the script scope before an
 * expression of that context is evaluated, and says whether the context may be written.
 */
interface ContextResolver
{
    /**
     * Binds the context object as a property of <code>scope</code>.
     */
    void resolve( Scriptable scope, String expression, Map contexts )
        throws Exception;

    void afterRead( String expression, Map contexts );

    void afterUpdate( String expression, Map contexts );

    boolean isWritable();

    /**
     * @return whether values posted with a request may be written into this context
     */
    boolean isRequestWritable();
}
