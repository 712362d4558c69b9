/*
 * Renders each grid row's data cell from the value the shared DataContext gives for this column's
 * name, run through format and HTML-escaped; the footer cell is empty.
 */
package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.util.debug.Debug;

/**
 * Column that renders the formatted value of a named data column.
 */
public class BasicColumn extends SortFilterColumn
{
    private static final Debug debug = Debug.getInstance( BasicColumn.class );

    private String name = null;
    private String title = null;

    @Override
    public String getTagName()
    {
        return "BasicColumn";
    }

    @Override
    public String renderDataCell()
    {
        // The DataContext belongs to the grid, so this reads whichever item is current during the
        // row pass.
        Object value = getGridContext().getDataContext().getColumnValue( getName() );
        String text = format( value );

        StringBuffer buf = new StringBuffer( 128 );
        buf.append( renderDataCellTag() );
        // Escaping turns data such as a<b&c into a&lt;b&amp;c, so it shows as text rather than
        // markup.
        buf.append( text != null ? escapeHtml( text ) : "" );
        buf.append( renderCloseCellTag() );

        return buf.toString();
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies every other character
     * unchanged.
     */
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
    public String renderFooterCell()
    {
        // An empty string adds no td at all, so this column contributes nothing to the footer row.
        return "";
    }


    @Override
    public void release()
    {
        super.release();
        name = null;
        title = null;
    }
}
