package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.util.exception.LocalizedIllegalStateException;

/**
 * Thrown when the context of an expression is not known.
 */
public class IllegalContextStateException
    extends LocalizedIllegalStateException
{
    public IllegalContextStateException( String message )
    {
        super( message );
    }
}
