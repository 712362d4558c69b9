package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;

/**
 * <p>
 * Column whose header and cell contents are given by expressions.
 * </p>
 */
public class ExpressionColumn extends FormattableColumn
{

    private static final Debug debug = Debug.getInstance( ExpressionColumn.class );

    private String title = null;
    private String value = null;


    public String getTagName()
    {
        return "ExpressionColumn";
    }

    /**
     * Set the expression for the title used in the column header.
     *
     * @param title
     */
    public void setTitle( String title )
    {
        this.title = title;
    }


    /**
     * Get the expression for the title used in the column header.
     *
     * @return
     */
    public String getTitle()
    {
        return title;
    }


    /**
     * Set the expression for the values shown in the column.
     *
     * @param value
     */
    public void setValue( String value )
    {
        this.value = value;
    }


    /**
     * Get the expression for the values shown in the column.
     *
     * @return
     */
    public String getValue()
    {
        return value;
    }


    /**
     * Renders the table header cell with the evaluated title expression.
     *
     * @return
     *                      the resulting html, including the opening &lt;td&gt;
     *                      tag and the closing &lt;/td&gt; tag
     */
    public String renderHeaderCell()
    {
        Object val = evaluateExpression( getTitle(), "title" );
        String titleText = val != null ? val.toString() : "";

        StringBuffer buf = new StringBuffer( 64 );
        buf.append( renderHeaderCellTag() );
        buf.append( titleText );
        buf.append( renderCloseCellTag() );
        return buf.toString();
    }


    /**
     * Renders table data cell, including opening &lt;td&gt; tag and closing
     * &lt;/td&gt; tag.
     *
     * @return
     */
    public String renderDataCell() throws JspException
    {
        Object val = evaluateExpression( getValue(), "value" );

        if ( hasErrors() )
        {
            return "";
        }

        String strVal = format( val != null ? val.toString() : "" );

        StringBuffer buf = new StringBuffer( 64 );
        buf.append( renderDataCellTag() );
        buf.append( strVal );
        buf.append( renderCloseCellTag() );

        return buf.toString();
    }


    /**
     * Renders a table footer cell; this column renders none.
     *
     * @return
     */
    public String renderFooterCell()
    {
        return "";
    }


    public void release()
    {
        super.release();

        title = null;
        value = null;
    }
}
