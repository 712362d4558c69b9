/*
 * Sends framework logging to commons-logging. Each instance holds the Log for one class, fetched
 * once at construction. The static error and warn methods look up a Log for the given class on
 * every call.
 */
package com.bea.wlw.netui.util.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logging for the framework, handed on to commons-logging.
 */
public class Logger
{
    private final Log _log;

    private Logger( Class c )
    {
        _log = LogFactory.getLog( c );
    }

    /**
     * Each call builds a new wrapper around the Log that LogFactory gives for that class.
     */
    public static Logger getInstance( Class c )
    {
        return new Logger( c );
    }

    public static void error( String msg, Class c )
    {
        LogFactory.getLog( c ).error( msg );
    }

    public static void warn( String msg, Class c )
    {
        LogFactory.getLog( c ).warn( msg );
    }

    public void error( String msg )
    {
        _log.error( msg );
    }

    public void error( String msg, Throwable t )
    {
        _log.error( msg, t );
    }

    public void warn( String msg )
    {
        _log.warn( msg );
    }

    public void warn( String msg, Throwable t )
    {
        _log.warn( msg, t );
    }

    public void info( String msg )
    {
        _log.info( msg );
    }

    public void info( String msg, Throwable t )
    {
        _log.info( msg, t );
    }

    /**
     * Lets callers skip building costly messages when info output is off.
     */
    public boolean isInfoEnabled()
    {
        return _log.isInfoEnabled();
    }
}
