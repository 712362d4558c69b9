package com.bea.wlw.netui.tags.html;

/**
 * A tag whose value a nested format tag formats.
 */
public interface Formattable
{
    void addFormatter( FormatTag.Formatter formatter );
}
