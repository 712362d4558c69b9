/*
 * Callback given one request parameter name and the setter-expression node for filling it in.
 */
package com.bea.wlw.netui.pageflow;

import javax.servlet.http.HttpServletRequest;

public interface RequestParameterHandler {
    void process(HttpServletRequest request, String paramName, ProcessPopulate.ExpressionUpdateNode setterExpressions);
}
