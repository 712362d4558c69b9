package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.util.exception.LocalizedIllegalArgumentException;

/**
 * Thrown when the context of an expression can not be changed.
 */
public class ContextChangeException
    extends LocalizedIllegalArgumentException
{
    public ContextChangeException( String message )
    {
        super( message );
    }
}
