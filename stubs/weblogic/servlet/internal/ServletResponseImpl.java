package weblogic.servlet.internal;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the server's own response class.
 */
public interface ServletResponseImpl
    extends HttpServletResponse
{
}
