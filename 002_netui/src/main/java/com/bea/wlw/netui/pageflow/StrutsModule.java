package com.bea.wlw.netui.pageflow;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dummy ActionResolver implementation for Struts modules so that the code can basically
 * pretend like it's invoking a PageFlowController when it's calling through to these modules.
 */
public class StrutsModule
        implements ActionResolver {

    private String _modulePath;

    public StrutsModule(String modulePath) {
        // The check runs only with assertions enabled; with them off, a null or relative path such
        // as "admin" is accepted unchecked.
        assert modulePath.startsWith("/") : modulePath;
        _modulePath = modulePath;
    }

    /**
     * No-op implementation of <code>ActionResolver.refresh()</code>.
     *
     * @param request  the servlet request.
     * @param response the servlet response.
     */
    public void refresh(HttpServletRequest request, HttpServletResponse response) {
        // No-op
    }

    /**
     * Get the path of this Struts module.
     *
     * @return the module path.  This value is here to satisfy the <code>ActionResolver</code> interface.
     */
    public String getURI() {
        // The module path, such as "/admin", stands in for a page flow URI so callers can treat
        // both resolver kinds alike.
        return _modulePath;
    }

    /**
     * Perform an Action lookup in this Struts module.
     *
     * @param actionName         the name of the Action to find.
     * @param context            the current servlet context.
     * @param request            the current servlet request.
     * @param response           the current servlet response.
     * @param currentActionClass the current action class.
     * @return a <code>ActionResult</code> for the Action.
     */
    public ActionResult lookup(String actionName, ServletContext context, HttpServletRequest request,
                               HttpServletResponse response, String currentActionClass)
            throws Exception {
        // All lookup work is delegated; this module's path scopes the search, and
        // currentActionClass passes through unchanged.
        return PageFlowUtils.strutsLookup(context, request, response, actionName, _modulePath, currentActionClass);
    }

    /**
     * Returns false since this is not a PageFlowController.
     *
     * @return false
     */
    public boolean isPageFlow() {
        return false;
    }
}
