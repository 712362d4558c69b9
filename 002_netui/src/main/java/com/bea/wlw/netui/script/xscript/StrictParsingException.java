package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.util.exception.LocalizedIllegalStateException;

/**
 * Thrown when an expression that was not strictly parsed is asked about its parts.
 */
public class StrictParsingException
    extends LocalizedIllegalStateException
{
    public StrictParsingException( String message )
    {
        super( message );
    }
}
