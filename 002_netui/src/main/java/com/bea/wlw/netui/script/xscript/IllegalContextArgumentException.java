package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.util.exception.LocalizedIllegalArgumentException;

/**
 * Thrown when the context of an expression that is not atomic is to be changed.
 */
public class IllegalContextArgumentException
    extends LocalizedIllegalArgumentException
{
    public IllegalContextArgumentException( String message )
    {
        super( message );
    }
}
