package weblogic.servlet.internal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the server's own request class.
 */
public interface ServletRequestImpl
    extends HttpServletRequest
{
    ServletContext getContext();
}
