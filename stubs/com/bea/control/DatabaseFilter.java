package com.bea.control;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the database control's filter: the sort and filter terms of one grid, parsed
 * from a query string such as <code>g_sort=-NAME,ID&amp;gPRICE~gt=50</code>, for a page flow to
 * turn into <code>ORDER BY</code> and <code>WHERE</code> clauses.
 */
public class DatabaseFilter
{
    private List sortItems = new ArrayList();
    private List filterItems = new ArrayList();

    /** A column to sort on. */
    public static class SortItem
    {
        public final String column;
        public final boolean descending;

        SortItem( String column, boolean descending )
        {
            this.column = column;
            this.descending = descending;
        }
    }

    /**
     * A condition on a column: <code>op</code> is one of eq, ne, gt, lt, ge, le, in,
     * startswith, contains, isempty and isnotempty.
     */
    public static class FilterItem
    {
        public final String column;
        public final String op;
        public final String value;

        FilterItem( String column, String op, String value )
        {
            this.column = column;
            this.op = op;
            this.value = value;
        }
    }

    /**
     * Reads the terms of the grid <code>prefix</code>: <code>&lt;prefix&gt;_sort=-A,B</code>
     * (in precedence order, "-" for descending) and <code>&lt;prefix&gt;&lt;COLUMN&gt;~&lt;op&gt;=&lt;value&gt;</code>.
     *
     * @param encoding the encoding of the values, or null for UTF-8
     */
    public void parseQueryString( String query, String prefix, String encoding )
        throws UnsupportedEncodingException
    {
        String[] params = query.split( "&" );
        for ( int i = 0; i < params.length; i++ )
        {
            int eq = params[i].indexOf( '=' );
            if ( eq < 0 || ! params[i].startsWith( prefix ) )
                continue;
            String key = params[i].substring( prefix.length(), eq );
            String value = URLDecoder.decode( params[i].substring( eq + 1 ), encoding != null ? encoding : "UTF-8" );
            int tilde = key.indexOf( '~' );
            if ( key.equals( "_sort" ) )
            {
                String[] columns = value.split( "," );
                for ( int j = 0; j < columns.length; j++ )
                    if ( columns[j].length() > 0 )
                        sortItems.add( new SortItem( columns[j].replaceFirst( "^-", "" ), columns[j].startsWith( "-" ) ) );
            }
            else if ( tilde > 0 )
                filterItems.add( new FilterItem( key.substring( 0, tilde ), key.substring( tilde + 1 ), value ) );
        }
    }

    public List getSortItems()
    {
        return sortItems;
    }

    public List getFilterItems()
    {
        return filterItems;
    }
}
