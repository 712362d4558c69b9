/*
 * Base class for grid column tags: on each pass of the enclosing grid, renderEndTag picks the
 * header, data or footer renderer that a subclass supplies, based on the grid state, and hands the
 * resulting HTML to the enclosing Columns tag. prepare must run before rendering, because it finds
 * that Columns ancestor, which both getColumns and cell styling rely on. A cell's opening tag
 * takes its CSS class from this column's prefix, or else from the Columns prefix, followed by a
 * header, data or footer suffix. release clears this state so the tag instance can be reused.
 */
package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.tags.databinding.grid.Columns;
import com.bea.wlw.netui.tags.databinding.grid.Grid;
import com.bea.wlw.netui.tags.databinding.grid.GridComponent;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.NoSuchDataException;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * GridColumn is the superclass of all Grid Columns.
 * </p>
 *
 * @see Columns
 */
public abstract class GridColumn extends GridComponent
{

    private static final Debug debug = Debug.getInstance( GridColumn.class );

    /**
     * Set by prepare from the nearest enclosing Columns tag, and null before prepare and after
     * release.
     */
    private Columns columns = null;

    /**
     * A column-level prefix; when it is non-null it takes precedence over the prefix of the
     * enclosing Columns.
     */
    private String styleClassPrefix = null;

    private static final String HEADER_STYLE_SUFFIX = "-td-header";
    private static final String DATA_STYLE_SUFFIX = "-td-data";
    private static final String FOOTER_STYLE_SUFFIX = "-td-footer";

    public String getStyleClassPrefix()
    {
        return styleClassPrefix;
    }


    public void setStyleClassPrefix( String styleClassPrefix )
    {
        this.styleClassPrefix = styleClassPrefix;
    }

    public void release()
    {
        super.release();
        columns = null;
        styleClassPrefix = null;
    }

    /**
     * <p>
     * Render the HTML for the header cell.
     * </p>
     *
     * @return
     *          the HTML to render for the element tag
     */
    protected abstract String renderHeaderCell() throws JspException;

    /**
     * <p>
     * Render the HTML for the data cell.
     * </p>
     *
     * @return
     *          the HTML to render for the element tag
     */
    protected abstract String renderDataCell() throws JspException;

    /**
     * <p>
     * Render the HTML for the footer cell.
     * </p>
     *
     * @return
     *          the HTML to render for the element tag
     */
    protected abstract String renderFooterCell() throws JspException;

    /**
     * The superclass is prepared first, and then the ancestor lookup runs; findAncestorWithClass
     * returns null when no Columns tag encloses this one.
     */
    protected void prepare()
    {
        super.prepare();
        columns = (Columns) TagSupport.findAncestorWithClass( this, Columns.class );
    }


    protected final Columns getColumns()
    {
        return columns;
    }


    /**
     * By default the body is skipped; subclasses such as FormattableColumn override this so the
     * body is evaluated.
     */
    protected int renderStartTag( int gridState )
    {
        return SKIP_BODY;
    }


    /**
     * Final, so every column shares this dispatch; a state other than HEADER, ROWS or FOOTER adds
     * no content.
     */
    protected final int renderEndTag( int state ) throws JspException
    {
        try
        {
            if ( state == Grid.HEADER )
            {
                String s = renderHeaderCell();
                getColumns().addContent( s );
            }
            else if ( state == Grid.ROWS )
            {
                if ( debug.ON )
                {
                    // Logs the identity hash of the current item, which shows which data item each
                    // row pass renders.
                    debug.out( "currentItem: " + ( getGridContext().getDataContext().getCurrentItem() != null
                                                   ? ( System.identityHashCode( getGridContext().getDataContext().getCurrentItem() ) + "" )
                                                   : "null" ) );
                }

                String s = renderDataCell();
                getColumns().addContent( s );
            }
            else if ( state == Grid.FOOTER )
            {
                String s = renderFooterCell();
                getColumns().addContent( s );
            }
        }
        catch (NoSuchDataException mde)
        {
            // A missing-data failure is recorded as a tag error; a JspException is thrown only
            // when registerTagError returns a message, and otherwise the page goes on rendering.
            String msg = mde.getLocalizedMessage();
            msg = registerTagError( msg );
            if ( msg != null )
            {
                throw new JspException( msg );
            }
        }

        return EVAL_PAGE;
    }

    /**
     * Columns is the container type this column accepts.
     */
    protected Class getValidContainerType()
    {
        return Columns.class;
    }


    protected String renderHeaderCellTag()
    {
        return renderTableCell( HEADER_STYLE_SUFFIX );
    }

    protected String renderDataCellTag()
    {
        return renderTableCell( DATA_STYLE_SUFFIX );
    }

    protected String renderFooterCellTag()
    {
        return renderTableCell( FOOTER_STYLE_SUFFIX );
    }

    protected String renderOpenCellTag()
    {
        return "<td>";
    }

    protected String renderCloseCellTag()
    {
        return "</td>";
    }

    /**
     * For example, a prefix of "orders" with the data suffix gives <td class="orders-td-data" >,
     * and with no prefix at either level the result is the plain tag from renderOpenCellTag, which
     * subclasses may override.
     */
    private String renderTableCell( String styleSuffix )
    {
        if ( styleClassPrefix != null )
        {
            return renderTableCellStyle( new StringBuffer()
                    .append( styleClassPrefix )
                    .append( styleSuffix )
                    .toString() );
        }
        else if ( getColumns().getStyleClassPrefix() != null )
        {
            return renderTableCellStyle( new StringBuffer()
                    .append( getColumns().getStyleClassPrefix() )
                    .append( styleSuffix )
                    .toString() );
        }
        else
        {
            return renderOpenCellTag();
        }
    }

    /**
     * Both callers pass a concatenated, non-null class name, so the class attribute is written
     * each time; the trailing space leaves a space before the closing bracket.
     */
    private static final String renderTableCellStyle( String styleClass )
    {
        StringBuffer buf = new StringBuffer( 32 );

        buf.append( "<td" );
        if ( styleClass != null )
        {
            buf.append( " class=\"" );
            buf.append( styleClass );
            buf.append( "\" " );
        }
        buf.append( ">" );

        return buf.toString();
    }
}
