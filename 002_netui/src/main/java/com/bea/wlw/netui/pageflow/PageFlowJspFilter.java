/*
 * Runs each HTTP request for a JSP with the Struts module and page flow controller for its path
 * selected. Non-HTTP requests, error dispatches and URIs that don't end in ".jsp" pass straight
 * through. For a JSP, the filter selects the module (with a second try through
 * DynamicSubappActionServlet), then asks PageFlowUtils for the current controller, restoring the
 * earlier module config if there is none. A found controller is locked, given this request and
 * response, and then cleared again after the rest of the chain runs. The ServletContext saved by
 * init is used on every request and dropped by destroy.
 */
package com.bea.wlw.netui.pageflow;

import com.bea.wlw.netui.script.ExpressionEvaluatorFactory;
import com.bea.wlw.netui.util.debug.Debug;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

/**
 * Filter for *.jsp files that resolves to a PageFlowController subclass.  Will create a PageFlowController and load
 * page flow state if appropriate.
 */
public class PageFlowJspFilter
        implements Filter {

    /**
     * Set in init and passed to each PageFlowUtils and RequestUtils call in doFilter, so doFilter
     * relies on init having run first.
     */
    private ServletContext _context;

    private static final Debug debug = Debug.getInstance(PageFlowJspFilter.class);
    private static final String JSP_EXT = ".jsp";
    private static final int JSP_EXT_LEN = JSP_EXT.length();

    public void init(FilterConfig filterConfig) throws ServletException {
        _context = filterConfig.getServletContext();
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The casts below need HTTP types, so any other request or response goes on unchanged.
        if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
            chain.doFilter(request, response);
            return;
        }

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // The container sets this attribute on an error dispatch; when it is present, the module
        // and page flow selection are skipped so the error page renders as is.
        Object errStatusCode = request.getAttribute("javax.servlet.error.status_code");
        if (errStatusCode != null) {
            if (debug.isOn()) {
                debug.out("Request has error status code " + errStatusCode + ".  Skipping filter.");
            }

            // As on the main path, exit sits in a finally block, so it still runs if the error
            // page throws.
            try {
                chain.doFilter(request, response);
            } finally {
                ExpressionEvaluatorFactory.getInstance().exit(); // deregister evaluation context
            }

            return;
        }

        String requestURI = httpRequest.getRequestURI();

        // Only JSP URIs are handled; for example "/app/start.do" fails this check and goes
        // straight to the chain.
        if (!PageFlowUtils.osSensitiveEndsWith(requestURI, JSP_EXT)) {
            if (debug.isOn()) {
                debug.out("Request " + requestURI + " is not a JSP.  Skipping filter.");
            }

            chain.doFilter(request, response);
            return;
        }

        if (debug.isOn()) {
            debug.out("Filtering request " + requestURI);
        }

        // If the app has been redeployed, don't continue with the filter chain.
        if (PageFlowUtils.ensureAppDeployment(httpRequest, httpResponse, _context)) {
            if (debug.isOn()) debug.out("redeployment occurred; not continuing with filter chain");
            return;
        }

        try {
            // Saved before selectModule replaces the request's module config, so it can be put
            // back if no page flow applies.
            ModuleConfig prevModuleConfig = RequestUtils.getRequestModuleConfig(httpRequest);
            String curModulePath = PageFlowUtils.getModulePath(httpRequest);
            // Selects the module for curModulePath on the request; a null config afterwards means
            // no module matched that path.
            RequestUtils.selectModule(curModulePath, httpRequest, _context);

            // If the module couldn't be selected, let a DynamicSubappActionServlet try to select it.
            if (RequestUtils.getRequestModuleConfig(httpRequest) == null) {
                // Only a DynamicSubappActionServlet gets this second attempt; with any other
                // servlet, the module stays unselected.
                ActionServlet as = PageFlowUtils.getActionServlet(_context);
                if (as instanceof DynamicSubappActionServlet) {
                    DynamicSubappActionServlet das = (DynamicSubappActionServlet) as;
                    das.ensureModuleSelected(curModulePath, httpRequest, httpResponse);
                }
            }

            // A null result means there is no controller for this request, and the earlier module
            // config is put back below.
            PageFlowController curJpf = PageFlowUtils.ensureCurrentPageFlow(httpRequest, httpResponse, _context);

            if (curJpf == null) {
                // There is no current page flow, so restore the previously selected module.
                request.setAttribute(Globals.MODULE_KEY, prevModuleConfig);
            }

            if (debug.isOn()) {
                debug.out("Current PageFlowController is: " + curJpf);
                debug.out("Continuing with filter chain...");
            }

            try {
                if (curJpf != null) {
                    // Holding the controller's lock while the JSP runs keeps requests that share
                    // this instance from swapping its request members mid-page.
                    synchronized (curJpf) {
                        // Servlet and request members are set again on each request, because the
                        // same controller instance can serve many requests.
                        curJpf.setServlet(PageFlowUtils.getActionServlet(_context));
                        curJpf.setRequestMembers(httpRequest, httpResponse, null);
                        chain.doFilter(request, response);
                    }
                } else {
                    chain.doFilter(request, response);
                }
            } finally {
                // Clearing under the same lock in finally means the controller drops this
                // request's members even when the JSP throws.
                if (curJpf != null) {
                    synchronized (curJpf) {
                        // Always null out the request members on the page flow.
                        curJpf.nullRequestMembers(httpRequest);
                    }
                }
            }
        } finally {
            // This outer finally covers module selection as well as the chain, so exit also runs
            // if those steps throw.
            ExpressionEvaluatorFactory.getInstance().exit(); // deregister evaluation context
        }
    }

    public void destroy() {
        // Once destroy runs, the filter needs a new init before it can serve doFilter.
        _context = null;
    }
} // end public class PageFlowJspFilter
