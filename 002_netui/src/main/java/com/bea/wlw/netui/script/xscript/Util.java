/*
 * Builds the parts of the evaluator's error reports: it walks a cause chain to its innermost
 * throwable, picks that throwable's message, renders an exception with or without its stack trace,
 * and lists the context names an expression may use.
 */
package com.bea.wlw.netui.script.xscript;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

/**
 * Helpers for the evaluator's error reports.
 */
class Util
{
    static Throwable getRootCause( Throwable t )
    {
        // Stops at a throwable that has no cause or names itself as its cause.
        while ( t.getCause() != null && t.getCause() != t )
            t = t.getCause();
        return t;
    }

    static String getLocalizedRootCauseMessage( Throwable t )
    {
        Throwable root = getRootCause( t );
        // Falls back to toString, which at least gives the class name, when the root cause has no
        // message.
        return root.getLocalizedMessage() != null ? root.getLocalizedMessage() : root.toString();
    }

    static String exceptionToString( Throwable t, boolean withStackTrace )
    {
        if ( !withStackTrace )
            return t.toString();
        StringWriter sw = new StringWriter();
        t.printStackTrace( new PrintWriter( sw ) );
        return sw.toString();
    }

    /**
     * @return the names of the contexts an expression may use
     */
    static String[] getAvailableContextNames( Map contexts )
    {
        return ContextHelper.getContextNames();
    }

    static String getAvailableContextNamesString( Map contexts )
    {
        return Arrays.asList( getAvailableContextNames( contexts ) ).toString();
    }
}
