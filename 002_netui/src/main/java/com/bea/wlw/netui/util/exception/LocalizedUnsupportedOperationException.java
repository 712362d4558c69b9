/*
 * An UnsupportedOperationException that can carry a separately set localized message and falls
 * back to its ordinary message when none is set.
 */
package com.bea.wlw.netui.util.exception;

/**
 * UnsupportedOperationException whose localized message may be set apart from its message.
 */
public class LocalizedUnsupportedOperationException
    extends UnsupportedOperationException
{
    private String _localizedMessage = null;

    public LocalizedUnsupportedOperationException( String message )
    {
        super( message );
    }

    public void setLocalizedMessage( String localizedMessage )
    {
        _localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage()
    {
        // Setting the localized message back to null restores this fallback.
        return _localizedMessage != null ? _localizedMessage : getMessage();
    }
}
