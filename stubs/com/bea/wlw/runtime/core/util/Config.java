package com.bea.wlw.runtime.core.util;

/**
 * Stand-in for the server runtime's configuration: iterative development (registering changed
 * Struts configs again) is off unless the system property <code>netui.iterativeDev</code> is true.
 */
public class Config
{
    public static boolean iterativeDevDisabled()
    {
        return ! Boolean.getBoolean( "netui.iterativeDev" );
    }
}
