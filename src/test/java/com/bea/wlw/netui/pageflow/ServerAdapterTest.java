/*
 * Tests the WebLogic server adapter and URL rewriting through proxy and lambda implementations of
 * the WebLogic descriptor and context types. context() builds a servlet context whose attributes
 * live in the attributes field and whose descriptor reads are counted in descriptorReads, so a
 * test can see whether the adapter caches what it derived. The rewriting test installs the adapter
 * through a system property, which tearDown clears after each test.
 */
package com.bea.wlw.netui.pageflow;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.FailedLoginException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import com.bea.wlw.netui.Requests;
import com.bea.wlw.netui.pageflow.internal.WebLogicServerAdapter;
import com.bea.wlw.netui.pageflow.util.DefaultURLRewriter;
import com.bea.wlw.netui.pageflow.util.URLRewriter;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import org.junit.After;
import org.junit.Test;
import weblogic.management.descriptors.webapp.SecurityConstraintMBean;
import weblogic.management.descriptors.webapp.UserDataConstraintMBean;
import weblogic.management.descriptors.webapp.WebAppDescriptorMBean;
import weblogic.management.descriptors.webapp.WebResourceCollectionMBean;
import weblogic.servlet.internal.WebAppServletContext;

public class ServerAdapterTest
{
    /**
     * Shared by every context built in one test, so anything the adapter stores as a context
     * attribute is visible to its later calls.
     */
    private final Map attributes = new HashMap();
    private int descriptorReads = 0;

    @After
    public void tearDown()
    {
        System.clearProperty( PageFlowUtils.SERVER_ADAPTER_PROPERTY );
    }

    private static SecurityConstraintMBean constraint( final String guarantee, final String... patterns )
    {
        return new SecurityConstraintMBean()
        {
            public WebResourceCollectionMBean[] getWebResourceCollection()
            {
                // Each MBean type is used as a functional interface: the collection answers its
                // URL patterns and the user-data constraint its transport guarantee.
                return new WebResourceCollectionMBean[]{ () -> patterns };
            }

            public UserDataConstraintMBean getUserDataConstraint()
            {
                return () -> guarantee;
            }
        };
    }

    /** The server's servlet context stand-in, over a descriptor with these constraints. */
    private WebAppServletContext context( final SecurityConstraintMBean... constraints )
    {
        final WebAppDescriptorMBean descriptor = () -> constraints;
        return (WebAppServletContext)Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{ WebAppServletContext.class }, ( p, m, a ) -> {
                switch ( m.getName() )
                {
                    case "getWebAppDescriptor": descriptorReads++; return descriptor;
                    case "getAttribute": return attributes.get( a[0] );
                    case "setAttribute": return attributes.put( a[0], a[1] );
                    // Returns a fixed hash because an int-returning proxy method that yields null
                    // throws NullPointerException, which would happen whenever the context is
                    // hashed, for example as a map key.
                    case "hashCode": return 1;
                    default: return null;
                }
            } );
    }

    @Test
    public void transportGuaranteeFromSecurityConstraints()
    {
        ServletContext ctx = context( constraint( "CONFIDENTIAL", "/secure/*", "*.pdf" ),
                                      constraint( "NONE", "/secure/open/*" ),
                                      constraint( "integral", "/exact/page.jsp" ) );
        WebLogicServerAdapter adapter = new WebLogicServerAdapter();
        assertEquals( Boolean.TRUE, adapter.isSecureResource( "/secure/a.do", ctx ) );
        assertEquals( Boolean.FALSE, adapter.isSecureResource( "/secure/open/a.do", ctx ) );
        assertEquals( Boolean.TRUE, adapter.isSecureResource( "/doc/x.pdf", ctx ) );
        assertEquals( Boolean.FALSE, adapter.isSecureResource( "/secure/open/x.pdf", ctx ) );
        assertEquals( Boolean.TRUE, adapter.isSecureResource( "/exact/page.jsp", ctx ) );
        assertNull( adapter.isSecureResource( "/public/a.do", ctx ) );
        // A repeated lookup must not read the descriptor again.
        int reads = descriptorReads;
        assertEquals( Boolean.TRUE, adapter.isSecureResource( "/secure/a.do", ctx ) );
        assertEquals( "cached", reads, descriptorReads );
    }

    @Test
    public void loginFailureAndLogout() throws Exception
    {
        final List calls = new ArrayList();
        HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{ HttpServletRequest.class }, ( p, m, a ) -> {
                calls.add( m.getName() );
                // The proxy refuses every login, so the adapter has to turn the ServletException
                // into a FailedLoginException that names the user.
                if ( m.getName().equals( "login" ) )
                    throw new ServletException( "refused" );
                return null;
            } );
        try
        {
            new WebLogicServerAdapter().login( "ann", "bad", request );
            fail();
        }
        catch ( FailedLoginException e )
        {
            assertEquals( "Login failed for user ann.", e.getMessage() );
        }
        // logout must reach the request's own logout method.
        new WebLogicServerAdapter().logout( false, request );
        assertTrue( calls.contains( "logout" ) );
    }

    @Test
    public void rewritesBetweenHttpAndHttpsAndChains()
    {
        System.setProperty( PageFlowUtils.SERVER_ADAPTER_PROPERTY, WebLogicServerAdapter.class.getName() );
        System.setProperty( "netui.secureListenPort", "8443" );
        System.setProperty( "netui.listenPort", "8080" );
        try
        {
            Map props = new HashMap();
            props.put( "getServerName", "host" );
            HttpServletRequest http = Requests.request( props );
            // A copy is made so that the plain request's map, which Requests reads on every call,
            // does not gain isSecure.
            props = new HashMap( props );
            props.put( "isSecure", Boolean.TRUE );
            HttpServletRequest https = Requests.request( props );

            // ACTION_SECURE on a plain request yields an absolute https URL on the configured
            // secure port, and on a secure request leaves the URL relative; RESOURCE_UNSECURE on a
            // secure request goes back to http on port 8080.
            assertEquals( "https://host:8443/ctx/a.do", URLRewriterService.rewriteURL( null, http, Requests.response(), "/ctx/a.do", URLRewriter.ACTION_SECURE ) );
            assertEquals( "/ctx/a.do", URLRewriterService.rewriteURL( null, https, Requests.response(), "/ctx/a.do", URLRewriter.ACTION_SECURE ) );
            assertEquals( "http://host:8080/img.gif", URLRewriterService.rewriteURL( null, https, Requests.response(), "/img.gif", URLRewriter.RESOURCE_UNSECURE ) );

            URLRewriter first = new DefaultURLRewriter();
            // The first rewriter's name rewrite passes through to the next one in the chain, whose
            // x_ prefix shows in the result.
            first.setNextRewriter( new DefaultURLRewriter()
            {
                public String rewriteName( ServletContext c, ServletRequest r, String name )
                {
                    return "x_" + name;
                }
            } );
            URLRewriterService.registerURLRewriter( http, first );
            assertEquals( "x_field", URLRewriterService.rewriteName( null, http, "field" ) );

            ServletContext ctx = context( constraint( "CONFIDENTIAL", "/secure/*" ) );
            assertTrue( URLRewriterService.needsSecure( http, ctx, "/ctx/secure/a.do?x=1", true ) );
            assertTrue( URLRewriterService.needsSecure( https, ctx, "/ctx/other.do", true ) );
            assertFalse( URLRewriterService.needsSecure( http, ctx, "/ctx/other.do", true ) );
        }
        finally
        {
            System.clearProperty( "netui.secureListenPort" );
            System.clearProperty( "netui.listenPort" );
        }
        // A leading slash is added and the .do suffix is dropped with its query, so the dot inside
        // 1.2 does not affect the result.
        assertEquals( "/ctx/foo", URLRewriterService.getActionMappingName( "ctx/foo.do?x=1.2" ) );
    }
}
