/*
 * Integration tests of page flow plumbing. Some run against the shared WebAppServer and its single
 * session; one builds its own Jetty context in a temporary folder to exercise config merging,
 * reloading and servlet serialization; and one compiles Java sources with JavelinHelper.
 */
package com.bea.wlw.netui.pageflow;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import com.bea.wlw.netui.Requests;
import com.bea.wlw.netui.WebAppServer;
import com.bea.wlw.netui.pageflow.util.JavelinHelper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageFlowTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int visits( String page )
    {
        // Reads the count the example page prints; if the marker is absent, the test fails with
        // the whole page as its message.
        Matcher m = Pattern.compile( "Visits: <span id=\"visits\">(\\d+)</span>" ).matcher( page );
        assertTrue( page, m.find() );
        return Integer.parseInt( m.group( 1 ) );
    }

    @Test
    public void actionRunsOnTheSessionsControllerOfItsModule() throws Exception
    {
        // The shared server keeps one session across tests, so counts are compared with the first
        // reading rather than with 1; begin.do adds one, while index.jsp shows the same
        // controller's count without calling begin.
        int first = visits( WebAppServer.get( "/example/begin.do" ) );
        assertEquals( first + 1, visits( WebAppServer.get( "/example/begin.do" ) ) );
        assertEquals( first + 1, visits( WebAppServer.get( "/example/index.jsp" ) ) );
        // An action under a path that belongs to no module answers with status 400.
        assertTrue( WebAppServer.get( "/nomodule/begin.do" ).startsWith( "400" ) );
    }

    @Test
    public void nestingStackAndGlobalApp() throws Exception
    {
        ServletContext ctx = WebAppServer.context();
        HttpServletRequest request = Requests.request();
        // For the same request and class, the factory returns the instance it already holds.
        // Asking for another controller makes that one current and pushes the example flow onto
        // the nesting stack; asking for the example flow again pops back to it and empties the
        // stack.
        PageFlowController example = FlowControllerFactory.getPageFlow( "example.ExampleController", request, null, ctx );
        assertSame( example, FlowControllerFactory.getPageFlow( "example.ExampleController", request, null, ctx ) );
        PageFlowController nested = FlowControllerFactory.getPageFlow( "nested.NestedController", request, null, ctx );
        assertSame( nested, PageFlowUtils.getCurrentPageFlow( request ) );
        assertSame( example, PageFlowUtils.getPageFlowStack( request ).peek() );
        FlowControllerFactory.getPageFlow( "example.ExampleController", request, null, ctx );
        assertTrue( PageFlowUtils.getPageFlowStack( request ).isEmpty() );

        // The global app is a global.Global and is likewise created once and reused.
        GlobalApp global = FlowControllerFactory.getGlobalApp( request, null, ctx );
        assertTrue( global instanceof global.Global );
        assertSame( global, FlowControllerFactory.getGlobalApp( request, null, ctx ) );
    }

    @Test
    public void strutsModuleFindsItsActions() throws Exception
    {
        ServletContext ctx = WebAppServer.context();
        HttpServletRequest request = Requests.request();
        ActionResolver module = StrutsModuleFactory.getStrutsModule( "/example", request );
        // Lookup gives a resolved action whose mapping path matches, and null for a path with no
        // mapping.
        assertEquals( "/begin", module.lookup( "/begin", ctx, request, null, null ).getActionMapping().getPath() );
        assertNull( module.lookup( "/nosuch", ctx, request, null, null ) );
    }

    /**
     * Filled in with one name twice: a ForwardAction at /name that forwards to /name.txt, so a
     * successful .do request returns that text file's contents.
     */
    private static final String CONFIG = "<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 1.1//EN\""
        + " \"http://jakarta.apache.org/struts/dtds/struts-config_1_1.dtd\"><struts-config><action-mappings>"
        + "<action path=\"/%s\" type=\"org.apache.struts.actions.ForwardAction\" parameter=\"/%s.txt\"/>"
        + "</action-mappings></struts-config>";

    @Test
    public void configsMergeSkipBadFilesReloadAndServletSerializes() throws Exception
    {
        File root = tmp.getRoot();
        new File( root, "WEB-INF" ).mkdir();
        Files.write( new File( root, "WEB-INF/struts-config.xml" ).toPath(), String.format( CONFIG, "one", "one" ).getBytes() );
        Files.write( new File( root, "WEB-INF/b.xml" ).toPath(), String.format( CONFIG, "two", "two" ).getBytes() );
        // bad.xml is malformed and missing.xml is never written; both are listed in the config
        // init parameter between the two good files.
        Files.write( new File( root, "WEB-INF/bad.xml" ).toPath(), "<struts-config><oops".getBytes() );
        Files.write( new File( root, "WEB-INF/web.xml" ).toPath(), "<web-app/>".getBytes() );
        Files.write( new File( root, "one.txt" ).toPath(), "first".getBytes() );
        Files.write( new File( root, "two.txt" ).toPath(), "second".getBytes() );

        Server server = new Server();
        ServerConnector connector = new ServerConnector( server );
        connector.setHost( "127.0.0.1" );
        server.addConnector( connector );
        ServletContextHandler handler = new ServletContextHandler( ServletContextHandler.SESSIONS );
        handler.setContextPath( "/m" );
        handler.setResourceBase( root.getPath() );
        ServletHolder holder = new ServletHolder( new DynamicSubappActionServlet() );
        holder.setInitParameter( "config", "/WEB-INF/struts-config.xml, /WEB-INF/missing.xml, /WEB-INF/bad.xml, /WEB-INF/b.xml" );
        // Init order 1 loads the servlet at server start; *.do goes to it, and everything else,
        // including the forwarded .txt files, goes to the DefaultServlet.
        holder.setInitOrder( 1 );
        handler.addServlet( holder, "*.do" );
        handler.addServlet( DefaultServlet.class, "/" );
        server.setHandler( handler );
        // With this property set, a changed config file is picked up on a later request; the
        // finally block clears it.
        System.setProperty( "netui.iterativeDev", "true" );
        server.start();
        try
        {
            String base = "http://127.0.0.1:" + connector.getLocalPort() + "/m";
            // Actions from both the first and the last file resolve, so the merge kept them
            // despite the unreadable entries between them.
            assertEquals( "first", new String( new java.net.URL( base + "/one.do" ).openStream().readAllBytes() ) );
            assertEquals( "second", new String( new java.net.URL( base + "/two.do" ).openStream().readAllBytes() ) );

            Object rootConfig = handler.getServletContext().getAttribute( "org.apache.struts.action.MODULE" );
            // A modification time a minute ahead marks the root config as changed; any .do
            // request, even one that resolves to nothing, then replaces the module config stored
            // in the context.
            new File( root, "WEB-INF/struts-config.xml" ).setLastModified( System.currentTimeMillis() + 60000 );
            ( (java.net.HttpURLConnection)new java.net.URL( base + "/other/x.do" ).openConnection() ).getResponseCode();
            assertNotSame( rootConfig, handler.getServletContext().getAttribute( "org.apache.struts.action.MODULE" ) );

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Two rounds: the live servlet is written, then read back and written again, so the
            // final bytes come from a deserialized copy; the copy read from them must keep its
            // init parameter and accept init and destroy.
            for ( int i = 0; i < 2; i++ )
            {
                Object servlet = i == 0 ? holder.getServlet() : new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
                bytes.reset();
                new ObjectOutputStream( bytes ).writeObject( servlet );
            }
            DynamicSubappActionServlet copy = (DynamicSubappActionServlet)new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
            assertEquals( "/WEB-INF/struts-config.xml, /WEB-INF/missing.xml, /WEB-INF/bad.xml, /WEB-INF/b.xml", copy.getInitParameter( "config" ) );
            copy.init( ( (javax.servlet.GenericServlet)holder.getServlet() ).getServletConfig() );
            copy.destroy();
        }
        finally
        {
            System.clearProperty( "netui.iterativeDev" );
            server.stop();
        }
    }

    @Test
    public void javelinCompilesPageFlowSources() throws Exception
    {
        File good = tmp.newFile( "Good.java" );
        Files.write( good.toPath(), "public class Good extends com.bea.wlw.netui.pageflow.PageFlowController {}".getBytes() );
        File bad = tmp.newFile( "Bad.java" );
        Files.write( bad.toPath(), "public class Bad { int }".getBytes() );
        // run returns true and leaves Good.class in the temporary folder for a valid controller
        // source, and returns false for a source with a syntax error.
        JavelinHelper helper = new JavelinHelper( null, null, tmp.getRoot().getPath(), "webapp", false, false, true );
        assertTrue( helper.run( good.getPath() ) );
        assertTrue( new File( tmp.getRoot(), "Good.class" ).exists() );
        assertFalse( helper.run( bad.getPath() ) );
    }
}
