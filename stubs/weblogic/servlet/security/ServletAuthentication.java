package weblogic.servlet.security;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the server's login service, handing on to the container's
 * <code>HttpServletRequest.login</code> and <code>logout</code>.
 */
public class ServletAuthentication
{
    /**
     * @return 0 when the user is logged in, 1 when the container refuses the login
     */
    public static int weak( String username, String password, HttpServletRequest request )
    {
        try
        {
            request.login( username, password );
            return 0;
        }
        catch ( ServletException e )
        {
            return 1;
        }
    }

    public static void logout( HttpServletRequest request )
    {
        try
        {
            request.logout();
        }
        catch ( ServletException e )
        {
            throw new IllegalStateException( e.getMessage() );
        }
    }

    /**
     * Logs the user out and invalidates the session.
     */
    public static void invalidateAll( HttpServletRequest request )
    {
        logout( request );
        HttpSession session = request.getSession( false );
        if ( session != null )
            session.invalidate();
    }
}
