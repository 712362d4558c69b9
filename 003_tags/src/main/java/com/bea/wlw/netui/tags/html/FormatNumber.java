/*
 * Formats a Number as it is, or any other non-null value by parsing its trimmed toString as a
 * BigDecimal, with a DecimalFormat pattern whose symbols come from the tag's locale;
 * createFormatter hands the tag's getLocale() to each new NumberFormatter.
 */
package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.util.Bundle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * Formats a number of the enclosing tag's value, or a String holding one, with a
 * <code>java.text.DecimalFormat</code> pattern in the tag's locale.
 */
public class FormatNumber extends FormatTag
{
    public String getTagName()
    {
        return "FormatNumber";
    }

    protected FormatTag.Formatter createFormatter()
    {
        return new NumberFormatter(getLocale());
    }

    public static class NumberFormatter extends FormatTag.Formatter
    {
        private Locale locale;

        public NumberFormatter(Locale locale)
        {
            this.locale = locale;
        }

        public String format(Object dataToFormat) throws JspException
        {
            // A null value formats to null before the pattern is checked, so a missing pattern
            // only fails once there is data to format.
            if (dataToFormat == null)
                return null;
            if (getPattern() == null)
                throw new JspException(Bundle.getString("Tags_NoFormatPattern"));
            try
            {
                // A String such as " 1234.5 " is trimmed and parsed to 1234.5, while "abc" makes
                // BigDecimal throw NumberFormatException, an IllegalArgumentException; the catch
                // turns that, or a bad pattern, into a JspException.
                Object number = dataToFormat instanceof Number ? dataToFormat : new BigDecimal(dataToFormat.toString().trim());
                return new DecimalFormat(getPattern(), new DecimalFormatSymbols(locale)).format(number);
            }
            catch (IllegalArgumentException e)
            {
                throw new JspException("\"" + dataToFormat + "\" can not be formatted as a number with \"" + getPattern() + "\": " + e.getMessage());
            }
        }
    }
}
