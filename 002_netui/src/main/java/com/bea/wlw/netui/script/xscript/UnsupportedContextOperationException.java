package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.util.exception.LocalizedUnsupportedOperationException;

/**
 * Thrown when a value is read or written in a way its type does not support.
 */
public class UnsupportedContextOperationException
    extends LocalizedUnsupportedOperationException
{
    public UnsupportedContextOperationException( String message )
    {
        super( message );
    }
}
