/*
 * An IllegalArgumentException that can carry a separately set localized message and falls back to
 * its ordinary message when none is set.
 */
package com.bea.wlw.netui.util.exception;

/**
 * IllegalArgumentException whose localized message may be set apart from its message.
 */
public class LocalizedIllegalArgumentException
    extends IllegalArgumentException
{
    private String _localizedMessage = null;

    public LocalizedIllegalArgumentException( String message )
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
