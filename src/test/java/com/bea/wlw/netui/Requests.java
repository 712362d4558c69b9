/*
 * Builds dynamic-proxy servlet objects for tests that run outside a container. Each request gets
 * its own attribute map and its own session proxy with a separate attribute map, so no state is
 * shared between requests. Methods not handled by name are answered from the caller's properties
 * map, keyed by method name, whatever their arguments.
 */
package com.bea.wlw.netui;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test helper: servlet API requests, sessions and responses for calls made outside a container;
 * a request keeps attributes and a session, and answers <code>properties</code> for its other
 * getters (such as "isSecure" or "getServerName").
 */
public class Requests
{
    public static HttpServletRequest request( final Map properties )
    {
        final Map attributes = new HashMap();
        final Map sessionAttributes = new HashMap();
        final HttpSession session = (HttpSession)Proxy.newProxyInstance(
            Requests.class.getClassLoader(), new Class[]{ HttpSession.class }, ( p, m, a ) -> {
                switch ( m.getName() )
                {
                    case "getAttribute": return sessionAttributes.get( a[0] );
                    case "setAttribute": return sessionAttributes.put( a[0], a[1] );
                    case "removeAttribute": return sessionAttributes.remove( a[0] );
                    default: return null;
                }
            } );
        return (HttpServletRequest)Proxy.newProxyInstance(
            Requests.class.getClassLoader(), new Class[]{ HttpServletRequest.class }, ( p, m, a ) -> {
                switch ( m.getName() )
                {
                    case "getAttribute": return attributes.get( a[0] );
                    // Setting an attribute to null removes it, as the servlet API requires.
                    case "setAttribute": return a[1] == null ? attributes.remove( a[0] ) : attributes.put( a[0], a[1] );
                    case "removeAttribute": return attributes.remove( a[0] );
                    // Every getSession call, with or without a create flag, returns the same
                    // session.
                    case "getSession": return session;
                    // Fixed context path, the same /ctx that WebAppServer mounts.
                    case "getContextPath": return "/ctx";
                    default:
                        if ( properties.containsKey( m.getName() ) )
                            return properties.get( m.getName() );
                        // A proxy handler that returns null for a primitive return type makes the
                        // call throw NullPointerException, so unlisted boolean getters such as
                        // isSecure answer false instead.
                        if ( m.getReturnType() == boolean.class )
                            return Boolean.FALSE;
                        return null;
                }
            } );
    }

    public static HttpServletRequest request()
    {
        return request( Collections.EMPTY_MAP );
    }

    /** A response that encodes URLs as they are. */
    public static HttpServletResponse response()
    {
        // Methods whose names start with encode return their first argument unchanged; every other
        // method returns null.
        return (HttpServletResponse)Proxy.newProxyInstance(
            Requests.class.getClassLoader(), new Class[]{ HttpServletResponse.class },
            ( p, m, a ) -> m.getName().startsWith( "encode" ) ? a[0] : null );
    }
}
