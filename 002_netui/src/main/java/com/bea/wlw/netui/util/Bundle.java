/*
 * Looks up framework messages by key in one properties bundle and fills in their placeholders with
 * MessageFormat.
 */
package com.bea.wlw.netui.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The framework's messages and HTML templates, read from the resource
 * <code>com/bea/wlw/netui/util/netui.properties</code> and filled in with {@link MessageFormat}.
 */
public class Bundle
{
    private static final String BUNDLE_NAME = "com.bea.wlw.netui.util.netui";

    public static String getString( String key )
    {
        return getString( key, (Object[])null );
    }

    public static String getString( String key, Object arg )
    {
        // The single argument is wrapped in an array even when it is null, so the text is still
        // passed through MessageFormat.
        return getString( key, new Object[]{ arg } );
    }

    public static String getString( String key, Object[] args )
    {
        String text;
        try
        {
            text = ResourceBundle.getBundle( BUNDLE_NAME ).getString( key );
        }
        catch ( MissingResourceException e )
        {
            // A missing bundle or key yields the key itself, so the message shows as its key
            // instead of failing.
            return key;
        }
        // With no arguments the text is returned raw, so quotes and braces stay as written; with
        // arguments, pattern "Item {0}" and {"a"} give "Item a".
        return args == null ? text : MessageFormat.format( text, args );
    }

    public static String getErrorString( String key )
    {
        return getString( key );
    }

    public static String getErrorString( String key, Object[] args )
    {
        return getString( key, args );
    }
}
