package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.tags.html.FormatTag;
import com.bea.wlw.netui.tags.html.Formattable;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * This class can be the superclass of any column which can be formatted
 * by a List of FormatTag.Formatter implementations.
 *
 */
public abstract class FormattableColumn extends GridColumn implements Formattable
{
    private static final Debug debug = Debug.getInstance( FormattableColumn.class );


    /**
     * <p>
     * List of FormatTag.Formatter implementations added via addFormatter(...)
     * </p>
     */
    private List formatters = null;


    /**
     * <p>
     * Add a {@link com.bea.wlw.netui.tags.html.FormatTag.Formatter} that is
     * applied to the values of this column.
     * </p>
     *
     * @param formatter
     *          the tag that implements the Formatter interface
     */
    public void addFormatter( FormatTag.Formatter formatter )
    {
        if ( debug.ON )
        {
            debug.out( "add formatter of type: " + formatter.getClass().getName() );
        }

        if ( formatters == null )
        {
            formatters = new ArrayList();
        }

        formatters.add( formatter );
    }


    /**
     * <p>
     * Release any held resources for this column.
     * </p>
     */
    @Override
    public void release()
    {
        super.release();
        formatters = null;
    }


    @Override
    protected int renderStartTag( int gridState )
    {
        // Don't skip the body for a FormattableColumn -- it specifies the
        // column behavior.
        return EVAL_BODY_BUFFERED;
    }


    /**
     * <p>
     * Apply any added {@link FormatTag.Formatter} implementations to the column value.
     * A value of null returns the empty string "".
     * </p>
     *
     * @param value
     *
     * @return
     *          the formatted column value
     */
    protected String format( Object value )
    {
        if ( debug.ON )
        {
            debug.out( "format value: " + value + " with "
                       + ( ( formatters != null ) ? ( "" + formatters.size() ) : "null" )
                       + " formatters" );
        }

        if ( formatters == null )
        {
            return value != null ? value.toString() : "";
        }

        for ( int i = 0; i < formatters.size(); i++ )
        {
            FormatTag.Formatter f = (FormatTag.Formatter) formatters.get( i );

            try
            {
                value = f.format( value );
            }
            catch (JspException e)
            {
                registerTagError( e.getMessage() );
            }

            if ( debug.ON )
            {
                debug.out( "apply formatter type: " + f.getClass().getName()
                           + " result value: " + ( ( value != null ) ? ( "" + value.toString() ) : "null" ) );
            }
        }

        return value != null ? value.toString() : "";
    }
}
