/*
 * Starts one embedded Jetty server on first use and shares it, its servlet context and a JVM-wide
 * cookie store among all tests. base() starts the server lazily under a lock and returns the root
 * URL; context(), get() and request() all call it first, so any of them may start the server.
 * request() sends a GET, or a form POST when a body is given, and returns the status code and body
 * together.
 */
package com.bea.wlw.netui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web application, with the test pages of src/test/webapp, in an embedded Jetty on a free local port, at context path
 * <code>/ctx</code>, started once for all tests; requests keep their session cookie.
 */
public class WebAppServer
{
    private static String base;
    private static WebAppContext context;

    /** The web application's servlet context. */
    public static javax.servlet.ServletContext context() throws Exception
    {
        base();
        return context.getServletContext();
    }

    public static synchronized String base() throws Exception
    {
        // base is assigned only after start succeeds, so a failed start is retried on the next
        // call.
        if ( base == null )
        {
            Server server = new Server();
            // No port is set, so Jetty binds a free one, read back after start through
            // getLocalPort.
            ServerConnector connector = new ServerConnector( server );
            connector.setHost( "127.0.0.1" );
            server.addConnector( connector );
            WebAppContext ctx = context = new WebAppContext();
            ctx.setContextPath( "/ctx" );
            // Pages and resources are looked up across both the main and the test webapp
            // directories.
            ctx.setBaseResource( new ResourceCollection( new String[]{ "src/main/webapp", "src/test/webapp" } ) );
            // Parent-first class loading lets the webapp use the classes on the test classpath.
            ctx.setParentLoaderPriority( true );
            // These three settings run Jasper's initializer in the context so that JSP pages can
            // be compiled.
            ctx.setAttribute( "org.eclipse.jetty.containerInitializers",
                              Collections.singletonList( new ContainerInitializer( new JettyJasperInitializer(), null ) ) );
            ctx.setAttribute( InstanceManager.class.getName(), new SimpleInstanceManager() );
            ctx.addBean( new ServletContainerInitializersStarter( ctx ), true );
            server.setHandler( ctx );
            server.start();
            // HttpURLConnection consults the default CookieHandler, so the session cookie from an
            // earlier response is sent on later requests from any test.
            CookieHandler.setDefault( new CookieManager() );
            base = "http://127.0.0.1:" + connector.getLocalPort() + "/ctx";
        }
        return base;
    }

    public static String get( String path ) throws Exception
    {
        return request( path, null );
    }

    /** Posts <code>form</code> (an url-encoded body) and returns the page, following no redirect. */
    public static String request( String path, String form ) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection)new URL( base() + path ).openConnection();
        if ( form != null )
        {
            c.setDoOutput( true );
            c.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            try ( OutputStream out = c.getOutputStream() )
            {
                out.write( form.getBytes( StandardCharsets.UTF_8 ) );
            }
        }
        // Error responses are read from the error stream, which may be null, hence the check; the
        // result is the status code, a newline, then the body, for example 400 followed by the
        // error page.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ( in != null )
            in.transferTo( buf );
        return c.getResponseCode() + "\n" + buf.toString( "UTF-8" );
    }
}
