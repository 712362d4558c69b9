package weblogic.jws;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the server's control factory: a control is an instance of its class, made with
 * its public no-argument constructor.
 */
public class WlwProxy
{
    public static Object create( Class type, HttpServletRequest request )
        throws WlwProxyException
    {
        try
        {
            return type.getDeclaredConstructor().newInstance();
        }
        catch ( ReflectiveOperationException e )
        {
            throw new WlwProxyException( "The control " + type.getName() + " could not be created: " + e );
        }
    }
}
