package weblogic.management;

/**
 * Stand-in for the server's administration root: the listen ports and production mode come from
 * the system properties <code>netui.listenPort</code> (default 80),
 * <code>netui.secureListenPort</code> (default 443) and <code>netui.productionMode</code>
 * (default true).
 */
public class Admin
{
    private static final Admin instance = new Admin();

    public static Admin getInstance()
    {
        return instance;
    }

    public Domain getActiveDomain()
    {
        return new Domain();
    }

    public Server getLocalServer()
    {
        return new Server();
    }

    public static class Domain
    {
        public boolean isProductionModeEnabled()
        {
            return Boolean.parseBoolean( System.getProperty( "netui.productionMode", "true" ) );
        }
    }

    public static class Server
    {
        public int getListenPort()
        {
            return Integer.getInteger( "netui.listenPort", 80 ).intValue();
        }

        public SSL getSSL()
        {
            return new SSL();
        }
    }

    public static class SSL
    {
        public int getListenPort()
        {
            return Integer.getInteger( "netui.secureListenPort", 443 ).intValue();
        }
    }
}
