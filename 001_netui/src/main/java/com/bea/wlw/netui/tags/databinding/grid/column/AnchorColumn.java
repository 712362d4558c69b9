package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.tags.databinding.SortFilterService;
import com.bea.wlw.netui.tags.databinding.grid.Grid;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext;
import com.bea.wlw.netui.tags.html.URLParams;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.ParamHelper;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * The AnchorColumn is the {@link javax.servlet.jsp.tagext.Tag} implementation of a column type that has its
 * content rendered in a link cell.  The url of the link can either be
 * an href or a page flow action.
 *
 * @see javax.servlet.jsp.tagext.Tag
 * @see javax.servlet.jsp.tagext.IterationTag
 */
public class AnchorColumn extends ImageColumn implements URLParams
{
    private static final Debug debug = Debug.getInstance( AnchorColumn.class );

    private String action = null;
    private String href = null;

    private Map params = null;

    private boolean addRowId = false;

    /**
     * Set whether the row identifiers of the current row are added
     * as parameters to the link.
     *
     * @param addRowId
     */
    public void setAddRowId( boolean addRowId )
    {
        this.addRowId = addRowId;
    }

    /**
     * Returns whether the row identifiers are added to the link.
     *
     * @return
     */
    public boolean getAddRowId()
    {
        return addRowId;
    }

    /**
     * Set the value of the <code>href</code> attribute.
     *
     * @param href
     *                      url to be rendered when the link is clicked
     */
    public void setHref( String href )
    {
        this.href = href;
    }

    /**
     * Returns the value of the <code>href</code> attribute.
     *
     * @return
     *          url to be rendered when the link is clicked
     */
    public String getHref()
    {
        return href;
    }

    /**
     * Set the value of the <code>action</code> attribute.
     *
     * @param action
     *                      The action definition of a page flow
     */
    public void setAction( String action )
    {
        this.action = action;
    }

    /**
     * Returns the value of the <code>action</code> tag attribute.
     *
     * @return
     *          The action definition of a page flow
     */
    public String getAction()
    {
        return action;
    }

    @Override
    public String getTagName()
    {
        return "AnchorColumn";
    }

    @Override
    public String renderDataCell() throws JspException
    {
        // declared outside the if block, because it is used later
        String _href = null;

        if ( debug.ON )
        {
            debug.here();
        }

        if ( addRowId )
        {
            DataContext context = getGridContext().getDataContext();
            Iterator iterator = context.getCurrentMetadata().getRowIdentifiers();
            if ( iterator != null && iterator.hasNext() )
            {
                List list = new ArrayList();
                while ( iterator.hasNext() )
                {
                    DataContext.RowIdentifierItem item = (DataContext.RowIdentifierItem) iterator.next();
                    list.add( SortFilterService.encodeUniqueIdentifier( getGridContext().getName(),
                                                                        item.getName(),
                                                                        item.getValue() ) );
                }
                addParameter( SortFilterService.ROW_IDENTIFIER, list );
            }
        }

        StringBuffer buf = new StringBuffer( 256 );
        buf.append( renderDataCellTag() );
        buf.append( "<a href=\"" );
        if ( action != null )
        {
            _href = PageflowTagUtils.createActionURL( pageContext, action );
        }
        else
        {
            _href = href;
        }

        buf.append( calculateURL( _href, params ) );
        buf.append( "\">" );
        String titleText = getTitleText();

        if ( this.getName() != null )
        {
            Object value = getGridContext().getDataContext().getColumnValue( this.getName() );
            String text = format( value );
            buf.append( text != null ? escapeHtml( text ) : titleText != null ? titleText : "" );
        }
        else if ( this.getSrc() != null )
        {
            buf.append( renderImage() );
        }
        else if ( titleText != null )
        {
            buf.append( format( titleText ) );
        }

        buf.append( "</a>" );
        buf.append( renderCloseCellTag() );

        return buf.toString();
    }

    public String renderFooterCell()
    {
        // AnchorColumn doesn't do anything here
        return "";
    }

    private static String escapeHtml( String text )
    {
        StringBuffer buf = new StringBuffer( text.length() + 16 );
        for ( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            switch ( c )
            {
                case '&': buf.append( "&amp;" ); break;
                case '<': buf.append( "&lt;" ); break;
                case '>': buf.append( "&gt;" ); break;
                case '"': buf.append( "&quot;" ); break;
                case '\'': buf.append( "&#39;" ); break;
                default: buf.append( c );
            }
        }
        return buf.toString();
    }

    @Override
    public void release()
    {
        super.release();

        action = null;
        params = null;
        href = null;
        addRowId = false;
    }

    /**
     * Add a parameter to be appended to the URL of the link.
     *
     * @param name
     *          the parameter name
     * @param value
     *          the parameter value
     */
    public void addParameter( String name,
                              Object value )
    {
        if ( params == null )
        {
            params = new HashMap();
        }

        ParamHelper.addParam( params, name, value );
    }


    @Override
    protected int renderStartTag( int gridState )
    {
        // evaluate the body only while rendering data rows; each row's link starts with no parameters
        if ( gridState == Grid.ROWS )
        {
            params = null;
            return EVAL_BODY_BUFFERED;
        }
        else
        {
            return SKIP_BODY;
        }
    }

    @Override
    protected void prepare()
    {
        super.prepare();

        if ( getName() == null && getSrc() == null )
        {
            setSortable( false );
            setFilterable( false );
        }
    }

    @Override
    protected void verifyAttributes() throws JspException
    {
        if ( this.href == null && this.action == null )
        {
            // You must specify one of the following attributes: 'href' or 'action'
            String msg = Bundle.getErrorString( "Tags_AnchorColumn_missingHrefOrAction" );
            msg = registerTagError( msg );
            if ( msg != null )
            {
                throw new JspException( msg );
            }
        }

        if ( this.href != null && this.action != null )
        {
            // You may not specify both the 'href' and the 'action' attributes at the same time.
            String msg = Bundle.getErrorString( "Tags_AnchorColumn_bothHrefAndAction" );
            msg = registerTagError( msg );
            if ( msg != null )
            {
                throw new JspException( msg );
            }
        }
    }
}
