package com.bea.wlw.netui.util.debug;

/**
 * Debugging output for one class.  It is off unless switched on for that class, or for all
 * classes, by the system property <code>netui.debug</code> (a comma-separated list of class
 * names, or <code>all</code>).
 */
public class Debug
{
    public final boolean ON;

    private final String _name;

    private Debug( Class c )
    {
        _name = c.getName();
        String on = System.getProperty( "netui.debug", "" );
        ON = on.equals( "all" ) || ( "," + on + "," ).indexOf( "," + _name + "," ) != -1;
    }

    public static Debug getInstance( Class c )
    {
        return new Debug( c );
    }

    public boolean isOn()
    {
        return ON;
    }

    public void out( String msg )
    {
        if ( ON )
            System.err.println( "[" + _name + "] " + msg );
    }

    public void out( String label, String msg )
    {
        out( label + ": " + msg );
    }

    /**
     * Prints the location that called this method.
     */
    public void here()
    {
        if ( ON )
            out( "at " + new Throwable().getStackTrace()[1] );
    }
}
