package weblogic.jws;

/**
 * Stand-in for the server's error when a control can not be created.
 */
public class WlwProxyException
    extends Exception
{
    public WlwProxyException( String message )
    {
        super( message );
    }
}
