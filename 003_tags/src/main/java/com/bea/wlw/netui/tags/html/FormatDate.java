package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.util.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * Formats a date of the enclosing tag's value with a <code>java.text.SimpleDateFormat</code>
 * pattern in the tag's locale; a value that is not a Date is left as it is.
 */
public class FormatDate extends FormatTag
{
    public String getTagName()
    {
        return "FormatDate";
    }

    protected FormatTag.Formatter createFormatter()
    {
        return new DateFormatter(getLocale());
    }

    public static class DateFormatter extends FormatTag.Formatter
    {
        private Locale locale;

        public DateFormatter(Locale locale)
        {
            this.locale = locale;
        }

        public String format(Object dataToFormat) throws JspException
        {
            if (!(dataToFormat instanceof Date))
                return super.format(dataToFormat);
            if (getPattern() == null)
                throw new JspException(Bundle.getString("Tags_NoFormatPattern"));
            try
            {
                return new SimpleDateFormat(getPattern(), locale).format((Date)dataToFormat);
            }
            catch (IllegalArgumentException e)
            {
                throw new JspException(e.getMessage());
            }
        }
    }
}
