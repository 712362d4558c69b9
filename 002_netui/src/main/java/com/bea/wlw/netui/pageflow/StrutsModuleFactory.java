/*
 * Creates a StrutsModule for a module path, records it as the request's current action resolver,
 * and returns it.
 */
package com.bea.wlw.netui.pageflow;

import javax.servlet.http.HttpServletRequest;

public class StrutsModuleFactory {
    public static ActionResolver getStrutsModule(String strutsModulePath, HttpServletRequest request) {
        // The path must start with "/", which the StrutsModule constructor asserts.
        ActionResolver strutsModule = new StrutsModule(strutsModulePath);
        PageFlowUtils.setCurrentActionResolver(strutsModule, request);
        return strutsModule;
    }
}
