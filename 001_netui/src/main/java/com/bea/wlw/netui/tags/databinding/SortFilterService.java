package com.bea.wlw.netui.tags.databinding;

import com.bea.control.DatabaseFilter;
import com.bea.wlw.netui.script.ExpressionEvaluatorFactory;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.iterator.IteratorFactoryException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * This class represents the current sorting, filtering, unique identifier and
 * page state information for all grids on a page.  An instance is stored as a
 * request attribute; it is either taken from the request or, for the first
 * grid in the request, newly created.
 */
public final class SortFilterService
{
    private static final Debug debug =
            Debug.getInstance( SortFilterService.class );

    /**
     * The name of the request attribute for accessing SortFilterService objects.
     */
    public static final String REQUEST_KEY = "netui_grid_sortFiliter";

    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    public static final String ROW_IDENTIFIER = "_autoscope__rowId";
    /**
     * PRIMARY_KEY names the same parameter as ROW_IDENTIFIER.
     */
    public static final String PRIMARY_KEY = "_autoscope__rowId";

    // appended to the grid name in the database filter sort parameter
    private static final String BASE_SORT_KEY = "_sort";

    private static final String SORT_KEY = "_autoscope__sort";
    private static final String FILTER_KEY = "_autoscope__filter";
    private static final String CURRENTPAGE_KEY = "_autoscope__currPage";
    private static final String PAGESIZE_KEY = "_autoscope__pageSize";

    private static final List EMPTY_LIST = new ArrayList( );
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * This separator is used in every encoded value: sort, filter, page and row id.
     */
    private static final String DELIM = "~";
    private static final String AMP = "&";
    private static final String EMPTY_STRING = "";

    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    private static Map knownKeyHash = null;

    // static initializer to populate the map of reserved keys
    static
    {
        knownKeyHash = new HashMap( );
        knownKeyHash.put( SORT_KEY, EMPTY_STRING );
        knownKeyHash.put( FILTER_KEY, EMPTY_STRING );
        knownKeyHash.put( ROW_IDENTIFIER, EMPTY_STRING );
        knownKeyHash.put( CURRENTPAGE_KEY, EMPTY_STRING );
        knownKeyHash.put( PAGESIZE_KEY, EMPTY_STRING );
        knownKeyHash.put( PRIMARY_KEY, EMPTY_STRING );
    }

    private List filterTerms = null;
    private List sortTerms = null;
    private List rowIds = null;
    private Map currentPages = null;
    private Map unknownParams = null;
    private int pageSize = DEFAULT_PAGE_SIZE;

    /**
     * Lookup SortFilterService.
     * @param requestOrJsp  The request of the page to find a SortFilterService for.
     * @return  The SortFilterService for the page.
     *          If the SortFilterService was not in the request, a new one is created and returned.
     */
    public static SortFilterService getInstance( Object requestOrJsp )
    {
        HttpServletRequest request = null;
        // Only an HttpServletRequest is accepted. Null or any other type throws
        // IllegalArgumentException.
        if ( requestOrJsp instanceof HttpServletRequest )
        {
            request = (HttpServletRequest) requestOrJsp;
        }
        else
        {
            String msg = null;
            if ( requestOrJsp == null )
            {
                msg = Bundle.getErrorString( "SortFilterService_illegalInitType_null" );
            }
            else
            {
                msg = Bundle.getErrorString( "SortFilterService_illegalInitType",
                                             new Object[] { requestOrJsp.getClass( ).getName( ) } );
            }
            throw new IllegalArgumentException( msg );
        }

        if ( debug.ON )
        {
            debug.out( "SortFilterService identityHashCode: " +
                       System.identityHashCode( requestOrJsp ) +
                       " present in request: " +
                       ( request.getAttribute( REQUEST_KEY ) != null
                         ? "true" : "false" ) );
        }

        // see if we've already stored the service in the request object
        if ( request.getAttribute( REQUEST_KEY ) != null )
        {
            return (SortFilterService) request.getAttribute( REQUEST_KEY );
        }

        // no service in the request, create one and store it
        SortFilterService service = new SortFilterService( request );
        request.setAttribute( REQUEST_KEY, service );
        return service;
    }

    /**
     * This is used to generate the filter and sort clauses for a DatabaseFilter.
     * @param gridName sort and filter terms that aren't for this grid are ignored
     */
    public DatabaseFilter getDatabaseFilter( String gridName )
    {
        if ( gridName == null )
        {
            // With a null gridName, no DatabaseFilter is built at all and null is returned.
            return null;
        }
        StringBuffer buf = new StringBuffer( 512 );

        String pattern = "^" + gridName + ".*";

        // The sort part has no trailing "&", while each filter part ends with one. For example,
        // the whole clause can be "g_sort=-name&gprice~gt=5&", or "&gprice~gt=5&" when the grid
        // has no sort.
        buf.append( getDatabaseFilter_SortString( gridName, pattern ) );

        // always put a delim at the end here because we'll have
        // a sort and a filter now
        buf.append( AMP );

        buf.append( getDatabaseFilter_FilterString( gridName, pattern ) );

        if ( debug.ON )
        {
            debug.out( "\nDatabaseFilter clause: " + buf.toString( ) );
        }

        DatabaseFilter dbFilter = new DatabaseFilter( );
        try
        {
            dbFilter.parseQueryString( buf.toString( ), gridName, null );
        }
        catch ( UnsupportedEncodingException uee )
        {
            // should never happen; the error is logged and the filter returned as is.
            System.err.println( Bundle.getErrorString( "SortFilterService_filterEncodingException",
                                                       new Object[] { buf.toString( ) } ) );
        }
        return dbFilter;
    }

    /**
     * Convenience method calling getQueryParamsMapInternal with default parameters,
     * such that the returned map holds paging information as well as information
     * for all sort and filter states in the current request.
     * @return
     */
    public Map getQueryParamsMap( )
    {
        Map map = getQueryParamsMapInternal( getRowIds( ),
                                             null,
                                             getCurrentPage( null ),
                                             getPageSize( ),
                                             null, null, null, null );
        map = normalizeMap( map );
        return map;
    }

    /**
     * For grids who are not the current grid, this method is convenient to use
     * to alter the current page, but to leave all other parameters alone,
     * such that the new paging state can be incorporated into a URL.
     * @param gridName
     * @param page
     * @return
     */
    public Map getQueryParamsMapWithPage( String gridName, int page )
    {
        if ( debug.ON )
        {
            debug.out( "queryParamsMapWithPage.  Grid: " + gridName + " page: " + page );
        }
        Map map = getQueryParamsMapInternal( getRowIds( ),
                                             gridName,
                                             page,
                                             getPageSize( ),
                                             null, null, null, null );
        map = normalizeMap( map );
        return map;
    }

    public Map getQueryParamsMapWithSort( String gridName, String columnName )
    {
        Map map = getQueryParamsMapInternal( getRowIds( ),
                                             gridName,
                                             // after a sort, go back to page 0
                                             0,
                                             getPageSize( ),
                                             gridName,
                                             columnName,
                                             null, null );
        map = normalizeMap( map );
        if ( debug.ON )
        {
            debug.out( "queryParamsMapWithSort.  Grid: " + gridName + " reset page to zero \nmap:\n" + mapToString( map ) );
        }
        return map;
    }

    /**
     * Always return the rowid map even if there are no rowids.
     * @return the map of rowId parameters
     * */
    public Map getRowIdQueryParamsMap( )
    {
        if ( debug.ON )
        {
            debug.out( "rowIds: " + rowIds );
        }
        Map map = new LinkedHashMap( );
        writeRowIdQueryString( map, rowIds );
        // A warning is logged when there are no row ids, but an empty map is still returned.
        if ( map.keySet( ).size( ) == 0 )
        {
            System.err.println( Bundle.getString( "SortFilterService_missingPrimaryKey",
                                                  new Object[] { ROW_IDENTIFIER } ) );
        }

        if ( debug.ON )
        {
            debug.out( mapToString( map ) );
        }
        return normalizeMap( map );
    }

    /**
     * Returns a query string containing all params of the given query string
     * except for the filter params on the given grid (restricted to the given
     * column if one is given) and the current page param of the given grid.
     * Each kept param is URL decoded and followed by "&amp;".
     */
    public static String getQueryParamsStringOmitFilter( String prefix,
                                                         String queryStr,
                                                         String gridName,
                                                         String columnName,
                                                         String encoding )
    {
        if ( queryStr == null )
        {
            return EMPTY_STRING;
        }
        if ( debug.ON )
        {
            debug.out( "queryStr: " + queryStr );
        }

        if ( encoding == null )
        {
            encoding = DEFAULT_ENCODING;
        }

        // some code calls this using getQueryString() so we
        // check here for "?" to avoid some code duplication
        if ( queryStr.startsWith( "?" ) )
        {
            queryStr = queryStr.substring( 1 );
        }

        String filterKey = prefix + FILTER_KEY;

        String[] query = queryStr.split( AMP );
        if ( query == null )
        {
            query = new String[] { queryStr };
        }
        // TODO: handle null
        String omitRegex =
                ( columnName == null
                  ? filterKey + "=" + gridName + "\\~.*" // "_filter=gridName~.*"
                  : filterKey + "=" + gridName + DELIM + columnName + "\\~.*" );  // "_filter=gridName~columnName~.*"

        StringBuffer buf = new StringBuffer( 128 );
        for ( int i = 0; i < query.length; i++ )
        {
            String decoded = null;
            try
            {
                // Each whole parameter is decoded and appended undecorated, so the result is
                // decoded text, not a URL-encoded string. For example, "a=1&b=x%20y" gives
                // "a=1&b=x y&", and the trailing "&" is always present when anything was kept.
                decoded = URLDecoder.decode( query[ i ], encoding );
                // should not include the current page for this grid, since the new page
                // is handed in as an argument.  If not deleted, the state would be cumulative (the
                // result of a page after an old page), which is not acceptable.
                // note that this will not affect the state information for
                // other grids.
                if ( !decoded.startsWith( CURRENTPAGE_KEY + "=" + gridName ) &&
                     !Regex.match( decoded, omitRegex ) )
                {
                    // we only omitted a filter on the given grid and column, we still want all
                    // other state from the current request to be included.
                    buf.append( decoded );
                    buf.append( AMP );
                }
            }
            catch ( UnsupportedEncodingException uee )
            {
                // should never happen; the param is skipped and the error logged.
                System.err.println( Bundle.getString( "SortFilterService_encodingException",
                                                      new Object[] { decoded, encoding } ) );
                uee.printStackTrace( );
            }

        }
        if ( debug.ON )
        {
            debug.out( "queryString: " + buf.toString( ) + " omitRegex: " + omitRegex );
        }
        return buf.toString( );
    }

    /**
     * Replaces the rowIds with the row identifier params of the given request.
     */
    public void updateRowId( ServletRequest request )
    {
        if ( request == null )
        {
            throw new IllegalStateException( Bundle.getErrorString( "SortFilterService_nullRequest" ) );
        }

        if ( !( request instanceof HttpServletRequest ) )
        {
            throw new IllegalStateException(
                    Bundle.getErrorString( "SortFilterService_illegalRequestType",
                                           new Object[] { request.getClass( ).getName( ) } ) );
        }

        Map params = ( (HttpServletRequest) request ).getParameterMap( );

        // This replaces the row ids rather than adding to them. When the parameter is missing,
        // rowIds becomes null.
        this.rowIds = populateRowIds( (String[]) params.get( ROW_IDENTIFIER ) );
    }

    /**
     *  Clears out all state for this map
     */
    public void reset( )
    {
        resetCurrentPage( null );
        resetSortTerms( null );
        resetFilterTerms( null );
    }

    /**
     * Clears out all state for this specific grid.
     */
    public void reset( String gridName )
    {
        resetCurrentPage( gridName );
        resetSortTerms( gridName );
        resetFilterTerms( gridName );
    }

    /**
     * All sort terms of the grid with the given gridName are removed;
     * a null gridName removes all sort terms.
     * @param gridName
     */
    private void resetSortTerms( String gridName )
    {
        if ( debug.ON )
        {
            debug.out( "old sort terms: " + ( sortTerms != null ? sortTerms.size( ) + "" : "null" ) );
        }
        sortTerms = resetAbstractTerms( sortTerms, gridName );
        if ( debug.ON )
        {
            debug.out( "new sort terms: " + ( sortTerms != null ? sortTerms.size( ) + "" : "null" ) );
        }
    }

    /**
     * All filter terms of the grid with the given gridName are removed;
     * a null gridName removes all filter terms.
     * @param gridName
     */
    private void resetFilterTerms( String gridName )
    {
        filterTerms = resetAbstractTerms( filterTerms, gridName );
    }

    /**
     * Returns the terms of the list that do not belong to the given grid, or null
     * if there are none or if the list or the gridName is null.
     */
    private final List resetAbstractTerms( List list, String gridName )
    {
        // Null is returned instead of an empty list when nothing is left. A null gridName also
        // returns null, which is how reset() clears the terms of every grid.
        if ( list != null && gridName != null )
        {
            List newList = null;

            if ( debug.ON )
            {
                debug.out( "list.size(): " + list.size( ) );
            }
            for ( int i = 0; i < list.size( ); i++ )
            {
                if ( debug.ON )
                {
                    debug.out( "pre list.size(): " + list.size( ) );
                }
                AbstractTerm t = (AbstractTerm) list.get( i );

                if ( debug.ON )
                {
                    debug.out( "item: " + i );
                    debug.out( "compare t.getGridName() : " + t.getGridName( ) +
                               " gridName: " + gridName );
                }

                // any term that was not in the grid that we are reseting is saved
                if ( !t.getGridName( ).equals( gridName ) )
                {
                    if ( newList == null )
                    {
                        newList = new ArrayList( );
                    }
                    newList.add( t );
                }
                if ( debug.ON )
                {
                    debug.out( "post list.size(): " + list.size( ) );
                }
            }
            return newList;
        }
        return null;
    }

    /**
     * Clears the current page of the given grid so that the grid starts from page 0;
     * a null gridName clears the current pages of all grids.
     * @param gridName
     */
    public void resetCurrentPage( String gridName )
    {
        if ( currentPages != null )
        {
            if ( gridName == null )
            {
                currentPages.clear( );
            }
            else
            {
                currentPages.remove( gridName );
            }
        }
    }

    public int getCurrentPage( String gridName )
    {
        if ( debug.ON )
        {
            debug.out( "gridName: " + gridName + " contains key: " + ( currentPages == null
                                                                       ? "empty" : currentPages.containsKey( gridName ) + "" ) );
        }

        if ( currentPages != null && currentPages.containsKey( gridName ) )
        {
            return ( (Integer) currentPages.get( gridName ) ).intValue( );
        }
        else
        {
            return 0;
        }
    }

    public int getPageSize( )
    {
        return pageSize;
    }

    public boolean isSorted( String gridName, String columnName )
    {
        if ( debug.ON )
        {
            debug.out( "sort count: " + ( sortTerms != null ? sortTerms.size( ) + "" : "null" ) );
            debug.out( "gridName: " + gridName + " columnName: " + columnName );
        }
        SortTerm sort = getSortTerm( gridName );
        return ( sort != null ? sort.isSorted( columnName ) : false );
    }

    public int getSortDirection( String gridName, String columnName )
    {
        SortTerm sort = getSortTerm( gridName );
        return ( sort != null ? sort.getSortDirection( columnName ) : SORT_NONE );
    }

    public boolean isFiltered( String gridName, String columnName )
    {
        if ( debug.ON )
        {
            debug.out( "filter count: " + ( filterTerms != null ? filterTerms.size( ) + "" : "null" ) );
            debug.out( "gridName: " + gridName + " columnName: " + columnName );
        }
        FilterTerm t = getFilterTerm( gridName, columnName );

        return t != null;
    }

    /**
     * Encodes a unique row identifier from the grid name, a column name and
     * the value of that column.
     * @param gridName
     * @param columnName
     * @param columnValue
     * @return the unique identifier of the form:
     *                <p>
     *                <code>&lt;gridName&gt;~&lt;columnName&gt;~&lt;columnValue&gt;</code>
     *             </p>
     */
    public static String encodeUniqueIdentifier( String gridName, String columnName, Object columnValue )
    {
        // StringBuffer.append(Object) writes a null columnValue as "null". Because "~" separates
        // the fields, the grid and column names must not contain it.
        StringBuffer buf = new StringBuffer( 64 );

        buf.append( gridName );
        buf.append( DELIM );
        buf.append( columnName );
        buf.append( DELIM );
        buf.append( columnValue );
        return buf.toString( );
    }

    /**
     * Decodes the column value from the row identifier params of the request that
     * start (ignoring case) with the given grid and column name.
     * See comments on encodeUniqueIdentifier for more details.
     * @param request
     * @param gridName
     * @param columnName
     * @return the portion following <code>&lt;gridName&gt;~&lt;columnName&gt;~</code>
     *         in the first matching identifier, or null if there is none
     */
    public static String decodeUniqueIdentifier( HttpServletRequest request, String gridName, String columnName )
    {
        Map uniqueIDs = request.getParameterMap( );
        String[] values = (String[]) uniqueIDs.get( ROW_IDENTIFIER );
        String key = ( gridName + DELIM + columnName + DELIM ).toLowerCase( );
        if ( values == null )
        {
            return null;
        }

        for ( int i = 0; i < values.length; i++ )
        {
            if ( values[ i ].toLowerCase( ).startsWith( key ) )
            {
                // The prefix is compared in lower case, but the substring is taken from the
                // original value, so the case of the column value is kept. For example, with grid
                // "grid" and column "id", "Grid~ID~Ab42" gives "Ab42". Only the first matching
                // value is returned.
                return values[ i ].substring( key.length( ) );
            }
        }
        return null;
    }

    public void addRowIdentifier( String gridName, String columnName, Object value )
    {
        String encoded = encodeUniqueIdentifier( gridName, columnName, value );
        if ( rowIds == null )
        {
            rowIds = new ArrayList( );
        }

        // Row ids only accumulate, so duplicates are kept and their order follows the calls.
        rowIds.add( encoded );
    }

    /**
     * Only used for debugging.
     * @todo not all state is returned here, so this will possibly not report true state.
     * @todo only display the state for a specific grid, not any of the
     * grids that have state stored for them.
     * @return the state information for a grid as a String; suspect.
     */
    public String toString( )
    {
        StringBuffer buf = new StringBuffer( 512 );

        buf.append( "\n" );
        buf.append( "currPage: " + getCurrentPage( null ) + "\n" );
        if ( currentPages != null )
        {
            for ( Iterator iterator = currentPages.keySet( ).iterator( ); iterator.hasNext( ); )
            {
                String gridName = (String) iterator.next( );
                buf.append(
                        "page info grid: \"" + gridName + " current page: \"" + currentPages.get( gridName ) );
            }
        }
        else
        {
            buf.append( "no current pages\n" );
        }

        if ( rowIds != null )
        {
            for ( int i = 0; i < rowIds.size( ); i++ )
            {
                buf.append( "rowIds[" + i + "]: " + rowIds.get( i ).toString( ) + "\n" );
            }
        }
        else
        {
            buf.append( "no rowIds\n" );
        }

        if ( sortTerms != null )
        {
            for ( int i = 0; i < sortTerms.size( ); i++ )
            {
                buf.append( "sort[" + i + "]: " + sortTerms.get( i ).toString( ) + "\n" );
            }
        }
        else
        {
            buf.append( "no sorts\n" );
        }

        if ( filterTerms != null )
        {
            for ( int i = 0; i < filterTerms.size( ); i++ )
            {
                buf.append( "filter[" + i + "]: " + filterTerms.get( i ).toString( ) + "\n" );
            }
        }
        else
        {
            buf.append( "no filters\n" );
        }

        return buf.toString( );
    }

    private SortFilterService( HttpServletRequest request )
    {
        // the sort, filter, row id and paging state is only restored from the
        // request parameters when the request has a query string.
        String currentQuery = request.getQueryString( );

        // State is only read when the request has a query string. Parameters that arrive only in a
        // POST body leave the service with default state.
        if ( currentQuery != null )
        {
            if ( debug.ON )
            {
                debug.out( "queryParamMap: " + mapToString( request.getParameterMap( ) ) );
            }

            populate( request.getParameterMap( ) );
        }
    }

    private List getRowIds( )
    {
        return rowIds;
    }

    private void setCurrentPage( String gridName, int currentPage )
    {
        if ( currentPages == null )
        {
            currentPages = new HashMap( );
        }

        // A negative page is stored as 0.
        Integer page = ( ( currentPage >= 0 ) ? new Integer( currentPage ) : new Integer( 0 ) );

        currentPages.put( gridName, page );
    }

    private void setPageSize( int pageSize )
    {
        this.pageSize = pageSize;
    }

    private Map getUnknownParams( )
    {
        return unknownParams;
    }

    private void setUnknownParams( Map unknownParams )
    {
        this.unknownParams = unknownParams;
    }

    private Map getQueryParamsMapInternal( List rowIds,
                                           String pageGridName,
                                           int currentPage,
                                           int pageSize,
                                           String newSortGridName,
                                           String newSortColumnName,
                                           String omitFilterGridName,
                                           String omitFilterColumnName )
    {
        // A LinkedHashMap keeps the insertion order, so the parameters always come out in this
        // order: unknown parameters, page, page size, filters, sorts.
        Map map = new LinkedHashMap( );

        getDefaultQueryString( map );

        getCurrentPageQueryString( map, pageGridName, currentPage );

        getCurrentPageSizeQueryString( map, pageSize );

        getFilterQuery( map, omitFilterGridName, omitFilterColumnName );

        getSortQuery( map, newSortGridName, newSortColumnName );

        if ( debug.ON )
        {
            debug.out( mapToString( map ) );
        }

        return map;
    }

    /**
     * If the sort list is null or empty, return null, as there are
     * no sort terms for the given grid.
     * Otherwise loop through the sort terms, looking for a match of
     * gridName.  If nothing is found, return null.
     * @param gridName
     * @return
     */
    private SortTerm getSortTerm( String gridName )
    {
        if ( sortTerms == null || sortTerms.size( ) == 0 )
        {
            return null;
        }
        else
        {
            for ( int i = 0; i < sortTerms.size( ); i++ )
            {
                SortTerm sort = (SortTerm) sortTerms.get( i );
                // Only the first term found for a grid is returned.
                if ( sort.getGridName( ).equals( gridName ) )
                {
                    return sort;
                }
            }
            return null;
        }
    }

    /**
     * If the filter list is null or empty, return null, as there are
     * no filter terms for the given grid.
     * Otherwise loop through the filter terms, looking for a match of
     * gridName and columnName, If nothing is found, return null.
     * @param gridName
     * @param columnName
     * @return
     */
    private FilterTerm getFilterTerm( String gridName, String columnName )
    {
        if ( filterTerms == null || filterTerms.size( ) == 0 )
        {
            return null;
        }
        else
        {
            if ( debug.ON )
            {
                debug.here( );
            }

            for ( int i = 0; i < filterTerms.size( ); i++ )
            {
                FilterTerm t = (FilterTerm) filterTerms.get( i );
                if ( debug.ON )
                {
                    debug.out( "gridName: " + gridName + " columnName: " + columnName +
                               " term.getGridName(): " + t.getGridName( ) +
                               " term.getColumnName(): " + t.getColumnName( ) );
                }

                // The grid name must match exactly, while the column name is compared ignoring
                // case.
                if ( t.getGridName( ).equals( gridName ) &&
                     t.getColumnName( ).equalsIgnoreCase( columnName ) )
                {
                    return t;
                }
            }
            return null;
        }
    }

    private List createSortTerms( String[] sortAry )
    {
        // pattern form = <gridName>~<colName1>[,<colName2>]
        if ( sortAry == null || sortAry.length == 0 )
        {
            // This is the shared static EMPTY_LIST, so sortTerms and filterTerms must never be
            // modified in place.
            return EMPTY_LIST;
        }

        List list = new ArrayList( );

        String[] terms = null;
        for ( int i = 0; i < sortAry.length; i++ )
        {
            terms = sortAry[ i ].split( DELIM );
            // The expected form is <grid>~<cols>. For example, "g~name,-id" splits into
            // {"g","name,-id"}. String.split drops trailing empty strings, so "g~" gives one part
            // and throws here, and so does any value with a second "~".
            if ( terms.length != 2 )
            {
                throw new IllegalArgumentException(
                        Bundle.getErrorString( "SortFilterService_invalidSortSyntax",
                                               new Object[] { sortAry[ i ] } ) );
            }

            String[] cols = terms[ 1 ].split( "," );
            // Only one or two columns are accepted, which matches the two-column cap in
            // writeURLParam and alterSort.
            if ( cols.length == 1 || cols.length == 2 )
            {
                list.add( new SortTerm( terms[ 0 ], cols ) );
            }
            else if ( cols.length == 0 )
            {
                // no columns, nothing to sort
            }
            else
            {
                throw new IllegalArgumentException(
                        Bundle.getErrorString( "SortFilterService_tooManySortedColumns",
                                               new Object[] { sortAry[ i ] } ) );
            }
        }

        return list;
    }

    private List createFilterTerms( String[] filterAry )
    {
        // pattern form = <gridName>~<colName>~<op>~<value>
        if ( filterAry == null || filterAry.length == 0 )
        {
            // This returns the same shared EMPTY_LIST as createSortTerms, so the same rule
            // applies.
            return EMPTY_LIST;
        }

        List list = new ArrayList( );

        String[] terms = null;
        for ( int i = 0; i < filterAry.length; i++ )
        {
            terms = filterAry[ i ].split( DELIM, 4 );
            // a term of the form <gridName>~<colName>~* denotes no filter and is skipped
            if ( terms.length != 3 || !terms[ 2 ].equals( "*" ) )
            {
                if ( terms.length != 4 )
                {
                    throw new IllegalArgumentException(
                            Bundle.getErrorString( "SortFilterService_invalidFilterSyntax",
                                                   new Object[] { filterAry[ i ] } ) );
                }
                list.add( new FilterTerm( terms[ 0 ],
                                          terms[ 1 ], terms[ 2 ], terms[ 3 ] ) );
            }
        }
        return list;
    }

    private List populateRowIds( String[] pkValues )
    {
        if ( pkValues != null )
        {
            List list = new ArrayList( );
            for ( int i = 0; i < pkValues.length; i++ )
            {
                list.add( pkValues[ i ] );
            }
            return list;
        }
        return null;
    }

    private Map createCurrentPages( String[] pageValues )
    {
        // code expects pageValues to contain strings encoded in the form
        // <gridName>~<value> where value is an int.  Values without a
        // grid name are ignored.
        Map currentPageMap = new HashMap( );
        for ( int i = 0; i < pageValues.length; i++ )
        {

            if ( debug.ON )
            {
                debug.out( "page value: " + pageValues[ i ] );
            }

            int tilde = 0;
            // indexOf must be greater than 0, so a grid name of at least one character is
            // required. Values like "3" or "~3" are silently ignored.
            if ( ( tilde = pageValues[ i ].indexOf( DELIM ) ) > 0 )
            {
                // get gridName
                if ( debug.ON )
                {
                    debug.out( "correct format" );
                }
                String gridName = pageValues[ i ].substring( 0, tilde );
                int pageInt = 0;
                try
                {
                    if ( debug.ON )
                    {
                        debug.out( "gridName: " + gridName + " pageInt: " + pageValues[ i ].substring( tilde + 1 ) );
                    }

                    // be lenient.  A value of the form grid~ gets a current page of 0,
                    // which is equivalent to grid~0.
                    if ( pageValues[ i ].length( ) > tilde + 1 )
                    {
                        pageInt = Integer.parseInt( pageValues[ i ].substring( tilde + 1 ) );
                    }
                }
                catch ( NumberFormatException nfe )
                {
                    System.err.println(
                            Bundle.getErrorString( "SortFilterService_invalidCurrentPageNumber",
                                                   new Object[] { pageValues[ i ] } ) );
                }

                // The last value wins when the same grid appears more than once.
                currentPageMap.put( gridName, new Integer( pageInt ) );
            }
        }

        return currentPageMap;
    }

    private void populate( Map params )
    {
        String[] sortAry = (String[]) params.get( SORT_KEY );
        sortTerms = createSortTerms( sortAry );

        String[] filterAry = (String[]) params.get( FILTER_KEY );
        filterTerms = createFilterTerms( filterAry );

        rowIds = populateRowIds( (String[]) params.get( ROW_IDENTIFIER ) );
        // currentPages stays null when there is no page parameter, and getCurrentPage then returns
        // 0 for every grid.
        if ( params.get( CURRENTPAGE_KEY ) != null )
        {
            currentPages = createCurrentPages( (String[]) params.get( CURRENTPAGE_KEY ) );
        }
        // A page size that is not a number leaves the default.
        if ( params.get( PAGESIZE_KEY ) != null )
        {
            try
            {
                setPageSize( Integer.parseInt( ( (String[]) params.get( PAGESIZE_KEY ) )[ 0 ] ) );
            }
            catch ( NumberFormatException nfe )
            {
                // the default stays
            }
        }

        unknownParams = processUnknownQueryParams( params );
    }

    /**
     * Collects the params that are not reserved by this service, so that they
     * are preserved when new links are generated.  Reserved keys, keys ending in
     * "actionOverride" and keys that are expressions are left out.
     */
    private Map processUnknownQueryParams( Map params )
    {
        Map map = new HashMap( );
        String key = null;
        for ( Iterator iterator = params.keySet( ).iterator( ); iterator.hasNext( ); )
        {
            key = (String) iterator.next( );
            if ( debug.ON )
            {
                debug.out( "check key: " + key );
            }

            // Reserved grid keys, keys ending in "actionOverride" and keys that are expressions
            // are all kept out. Everything else is carried over into generated links.
            if ( !knownKeyHash.containsKey( key ) &&
                 !key.endsWith( "actionOverride" ) &&
                 !ExpressionEvaluatorFactory.getInstance( ).isExpression( key ) )
            {
                if ( debug.ON )
                {
                    debug.out(
                            "new unknown param key=" + key + " value=" + params.get( key ) );
                }
                // we only place non-grid state into the map -
                // grid state surrounding filters, sorts and paging is handled in populate()
                map.put( key, params.get( key ) );
            }
        }
        return map;
    }

    /**
     * If the filter list is null, return.  Otherwise the URL params of all
     * FilterTerm objects are added, except those of the given grid and column.
     */
    private void getFilterQuery( Map params,
                                 String omitGridName,
                                 String omitColumnName )
    {
        if ( filterTerms == null )
        {
            return;
        }

        List fList = new ArrayList( );

        for ( int i = 0; i < filterTerms.size( ); i++ )
        {
            FilterTerm t = (FilterTerm) filterTerms.get( i );
            if ( ( omitGridName == null || !t.getGridName( ).equals( omitGridName ) ) &&
                 ( omitColumnName == null || !t.getColumnName( ).equals( omitColumnName ) ) )
            {
                fList.add( t.writeURLParam( ) );
            }
        }
        // FILTER_KEY is put whenever filterTerms is not null, even if every term was omitted.
        params.put( FILTER_KEY, fList );
    }

    private void getSortQuery( Map params, String gridName, String columnName )
    {

        if ( debug.ON )
        {
            debug.out( "gridName: " + gridName + " columnName: " + columnName );
        }

        if ( gridName == null && columnName != null )
        {
            // passing in only a column explicitly is not a defined behavior
            throw new IllegalArgumentException( Bundle.getErrorString( "SortFilterService_illegalGridName",
                                                                       new Object[] { gridName, columnName } ) );
        }

        SortTerm t = null;
        List sList = new ArrayList( );
        if ( sortTerms != null )
        {
            for ( int i = 0; i < sortTerms.size( ); i++ )
            {
                SortTerm tmp = (SortTerm) sortTerms.get( i );
                // The term of the grid being sorted is held back rather than written. It is only
                // written again, altered, when a column is also given.
                if ( gridName != null && tmp.getGridName( ).equals( gridName ) )
                {
                    t = tmp;
                }
                else
                {
                    sList.add( tmp.writeURLParam( ) );
                }
            }
        }

        // with only a grid name, the sort term of that grid is dropped
        if ( gridName != null && columnName != null )
        {
            // add most recent sort to the top of the list in terms of sort precedence.
            if ( sortTerms != null && t != null )
            {
                // Sorting a grid that already has a term derives the new term from it through
                // alterSort.
                t = t.alterSort( columnName );
            }
            else
            {
                // A grid with no existing sort term starts with an ascending sort on the one
                // column.
                t = new SortTerm( gridName, new String[] { columnName } );
            }
            sList.add( t.writeURLParam( ) );
        }

        if ( sList != null && sList.size( ) > 0 )
        {
            // SORT_KEY is left out of the map entirely when no sort term remains.
            params.put( SORT_KEY, sList );
        }
        if ( debug.ON )
        {
            debug.out( mapToString( params ) );
        }
    }

    private String getDatabaseFilter_SortString( String gridName, String pattern )
    {
        // pattern = ^<gridName>.*
        if ( sortTerms == null || sortTerms.size( ) == 0 )
        {
            return EMPTY_STRING;
        }

        StringBuffer buf = new StringBuffer( 32 );

        for ( int i = 0; i < sortTerms.size( ); i++ )
        {
            SortTerm term = (SortTerm) sortTerms.get( i );
            if ( term.getGridName( ).equals( gridName ) )
            {
                buf.append( term.writeDatabaseFilterParam( ) );
            }
        }
        if ( debug.ON )
        {
            debug.out( "sort clause: " + buf.toString( ) );
        }
        return buf.toString( );
    }

    private String getDatabaseFilter_FilterString( String gridName, String pattern )
    {
        // pattern = ^<gridName>.*
        if ( filterTerms == null || filterTerms.size( ) == 0 )
        {
            return EMPTY_STRING;
        }

        StringBuffer buf = new StringBuffer( 32 );

        for ( int i = 0; i < filterTerms.size( ); i++ )
        {
            FilterTerm term = (FilterTerm) filterTerms.get( i );
            if ( term.getGridName( ).equals( gridName ) )
            {
                buf.append( term.writeDatabaseFilterParam( ) );
                // Every filter clause is terminated with "&", so a non-empty result always ends in
                // "&".
                buf.append( AMP );
            }
        }
        if ( debug.ON )
        {
            debug.out( "filter clause: " + buf.toString( ) );
        }
        return buf.toString( );
    }

    private void getDefaultQueryString( Map map )
    {
        // Unknown parameters are copied first. Reserved keys never appear among them, so the grid
        // state put afterwards does not collide with them.
        if ( getUnknownParams( ) != null )
        {
            Object key;
            for ( Iterator iterator = getUnknownParams( ).keySet( ).iterator( ); iterator.hasNext( ); )
            {
                key = iterator.next( );
                map.put( key, getUnknownParams( ).get( key ) );

            }
        }
    }

    private void getCurrentPageSizeQueryString( Map map, int pageSize )
    {
        // if the pageSize is not the default, then include the page size
        // in the query string.
        if ( pageSize != DEFAULT_PAGE_SIZE )
        {
            map.put( PAGESIZE_KEY, new Integer( pageSize ) );
        }
    }

    private void getCurrentPageQueryString( Map map, String gridName, int page )
    {
        List pages = new ArrayList( );

        if ( debug.ON )
        {
            debug.out( "currentPageQueryString.  gridName: " + gridName + " page: " + page );
        }

        // Page 0 is the default and is never written. For example, grid "g" on page 2 adds "g~2".
        if ( page > 0 )
        {
            pages.add( gridName + DELIM + page );
        }

        if ( currentPages != null )
        {
            for ( Iterator iterator = currentPages.keySet( ).iterator( ); iterator.hasNext( ); )
            {

                String key = (String) iterator.next( );
                // The stored page of the grid that was passed in is skipped, so the page given as
                // an argument replaces it instead of appearing twice.
                if ( key.equals( gridName ) )
                {
                    continue;
                }

                Integer p = (Integer) currentPages.get( key );
                if ( p.intValue( ) > 0 )
                {
                    pages.add( key + DELIM + p );
                }
            }
        }
        // The list is put even when it is empty, and normalizeMap turns it into an empty String
        // array.
        map.put( CURRENTPAGE_KEY, pages );
    }

    private void writeRowIdQueryString( Map map, List rowIds )
    {
        if ( rowIds != null )
        {
            map.put( ROW_IDENTIFIER, rowIds );
        }
    }

    /**
     *  All runtime types need to be coerced to Strings
     *  and any lists need to be coerced to string arrays
     *  @param map whose values are converted in place
     *  @returns the given Map
     */

    private final Map normalizeMap( Map map )
    {
        // Replacing the value of a key that is already present is not a structural change, so
        // calling put during this keySet iteration does not throw ConcurrentModificationException.
        // A Map handed in here must only ever get new values for existing keys inside this loop,
        // never new keys.
        for ( Iterator iterator = map.keySet( ).iterator( ); iterator.hasNext( ); )
        {
            String key = (String) iterator.next( );
            Object value = map.get( key );
            if ( value instanceof String )
            {
                continue;
            }
            else if ( value instanceof List )
            {
                List list = (List) value;
                String[] ary = new String[ list.size( ) ];
                for ( int i = 0; i < ary.length; i++ )
                {
                    // Terms become strings through toString, which AbstractTerm defines as
                    // writeURLParam. This gives forms such as "g~-name,id".
                    ary[ i ] = list.get( i ).toString( );
                }
                map.put( key, ary );
            }
            else if ( value instanceof String[] )
            {
                map.put( key, value );
            }
            else if ( value != null )
            {
                // Other non-null values, such as the Integer page size, become strings. Null
                // values are left as they are.
                map.put( key, value.toString( ) );
            }
        }

        if ( debug.ON )
        {
            debug.out( mapToString( map ) );
        }
        return map;
    }

    /**
     * Convenience debug method.
     *  @param map the Map to convert
     *  @return the Map toString
     */
    private String mapToString( Map map )
    {
        StringBuffer buf = new StringBuffer( 256 );
        if ( map == null )
        {
            buf.append( "Map is null" );
            return buf.toString( );
        }
        else
        {
            buf.append( "\nMap identity: " + System.identityHashCode( map ) + "\n" );
        }
        for ( Iterator iterator = map.keySet( ).iterator( ); iterator.hasNext( ); )
        {
            Object key = iterator.next( );
            Object val = map.get( key );
            if ( val instanceof Collection ||
                 val instanceof Object[] )
            {
                buf.append( "start aggregate type: " + val.getClass( ).getName( ) + "\n" );
                Iterator col = null;
                try
                {
                    col = IteratorFactory.makeIterator( val );
                    if ( col == null )
                    {
                        col = IteratorFactory.EMPTY_ITERATOR;
                    }
                }
                catch ( IteratorFactoryException ife )
                {
                    System.err.println( ife.getMessage( ) );
                }

                while ( col.hasNext( ) )
                {
                    Object iVal = col.next( );
                    buf.append( "key: " + key + " val: " + iVal + " type: " + iVal.getClass( ).getName( ) + "\n" );
                }
                buf.append( "end collection\n" );
            }
            else
            {
                buf.append( "key: " + key + " val: " + val + " type: " + val.getClass( ).getName( ) + "\n" );
            }
        }
        return buf.toString( );
    }

    private static final class Regex
    {
        /**
         * Compiled patterns are cached by their regex text. Hashtable synchronizes each get and
         * put on its own, so two threads may both compile the same regex; the later put simply
         * replaces an equal Pattern.
         */
        private static final Map map = new Hashtable( );

        private static final Pattern getPattern( String regex )
        {
            Pattern pattern = (Pattern) map.get( regex );
            if ( pattern == null )
            {
                try
                {
                    pattern = Pattern.compile( regex );
                }
                catch ( PatternSyntaxException pse )
                {
                    // A bad pattern surfaces as IllegalArgumentException and is not cached, so it
                    // is compiled again on each call.
                    throw new IllegalArgumentException( Bundle.getErrorString(
                            "SortFilterService_Regex_patternSyntaxException",
                            new Object[] { pse.getMessage( ) } ) );
                }
                map.put( regex, pattern );
            }

            return pattern;
        }

        public static final boolean match( String text, String regex )
        {
            // matches() requires the whole text to match the pattern. contains() uses find() and
            // accepts a match anywhere in the text.
            return getPattern( regex ).matcher( text ).matches( );
        }

        public static final boolean contains( String text, String regex )
        {
            return getPattern( regex ).matcher( text ).find( );
        }
    }

    /**
     * This class contains the precedence of the sorted columns; the constructor
     * takes the columns in the precedence given in the request.
     * Use alterSort() to derive the term for a new sort on a column.
     */
    private static class SortTerm extends AbstractTerm
    {
        /**
         * Ascending columns carry no prefix and descending ones carry "-". For example, "name" is
         * ascending and "-name" is descending.
         */
        private static final String ASC = "";
        private static final String DESC = "-";
        private String[] columns;

        public SortTerm( String gridName, String[] columns )
        {
            super( gridName );
            if ( debug.ON )
            {
                debug.out( "new SortTerm" );
                for ( int i = 0; i < columns.length; i++ )
                {
                    debug.out( "column[" + i + "]: " + columns[ i ] );
                }

            }
            this.columns = columns;
        }

        public boolean isSorted( String columnName )
        {
            if ( columns == null )
            {
                return false;
            }
            // The primary column's name without its "-" must equal columnName, so a descending
            // primary such as "-name" still counts as sorted on "name". Only the primary column is
            // checked.
            if ( columns.length >= 1 && columns[ 0 ] != null &&
                 ( columns[ 0 ].startsWith( DESC ) ? columns[ 0 ].substring( DESC.length( ) ) : columns[ 0 ] ).equals( columnName ) )
            {
                return true;
            }
            return false;

        }

        public int getSortDirection( String columnName )
        {
            if ( debug.ON )
            {
                debug.out( "columnName: " + columnName );
            }

            if ( columns == null )
            {
                return SORT_NONE;
            }
            else if ( columns.length >= 1 )
            {
                if ( columns[ 0 ] != null )
                {
                    // The direction comes only from the "-" prefix of the primary column. The
                    // columnName argument does not take part in the result.
                    if ( columns[ 0 ].startsWith( DESC ) )
                    {
                        return SORT_DESCENDING;
                    }
                    return SORT_ASCENDING;
                }
            }
            return SORT_NONE;
        }

        public SortTerm alterSort( String columnName )
        {
            if ( debug.ON )
            {
                debug.here( );
            }
            // Only the primary column decides what happens. For example, with columns
            // {"-name","id"}, alterSort("name") gives {"name"} (now ascending), and
            // alterSort("id") gives {"id","-name"}.
            String canonical = ( columns[ 0 ].startsWith( DESC )
                                 ? columns[ 0 ].substring( 1 ) : columns[ 0 ] );
            if ( canonical.equals( columnName ) )
                // we're just flipping the sort direction
            {
                if ( columns[ 0 ].startsWith( DESC ) )
                {
                    // Flipping keeps only the flipped column, so any second column is dropped.
                    // Here descending "-name" becomes ascending "name".
                    return new SortTerm( getGridName( ), new String[] { columnName } );
                }
                else
                {
                    // Ascending "name" becomes descending "-name".
                    return new SortTerm( getGridName( ), new String[] { DESC + columnName } );
                }
            }

            // The new column becomes primary in ascending order, and the old primary moves to
            // second place with its direction kept. Any older second column is dropped, so a term
            // never holds more than two columns.
            return new SortTerm( getGridName( ), new String[] { columnName, columns[ 0 ] } );

        }

        public String writeURLParam( )
        {
            StringBuffer buf = new StringBuffer( 32 );
            buf.append( getGridName( ) );
            buf.append( DELIM );

            // At most two columns are written, matching the limit that createSortTerms enforces
            // when parsing.
            for ( int i = 0; i < columns.length && i < 2; i++ )
            {
                if ( i > 0 )
                {
                    buf.append( "," );
                }
                buf.append( columns[ i ] );
            }

            return buf.toString( );
        }

        public String writeDatabaseFilterParam( )
        {
            StringBuffer buf = new StringBuffer( 32 );
            buf.append( getGridName( ) );
            // For example, grid "g" with columns {"-name","id"} gives "g_sort=-name,id". Any
            // columns beyond the first two are not written.
            buf.append( BASE_SORT_KEY );
            buf.append( EQUALS );
            for ( int i = 0; i < columns.length && i < 2; i++ )
            {
                if ( i > 0 )
                {
                    buf.append( "," );
                }
                buf.append( columns[ i ] );
            }
            return buf.toString( );
        }
    }

    /**
     * This class is instatiated with an OP and a VALUE, corresponding to
     * a grid's column. Mutator methods are exposed to alter those values.
     */
    private static class FilterTerm extends AbstractTerm
    {
        private String op;
        private String value;
        private String columnName;

        public FilterTerm( String gridName, String columnName, String op, String value )
        {
            super( gridName );
            this.columnName = columnName;
            this.op = op;
            this.value = value;
        }

        public String getColumnName( )
        {
            return columnName;
        }

        public String getOperation( )
        {
            return op;
        }

        public String getValue( )
        {
            return value;
        }

        public void setOperation( String op )
        {
            this.op = op;
        }

        public void setValue( String value )
        {
            this.value = value;
        }

        public String writeURLParam( )
        {
            StringBuffer buf = new StringBuffer( 32 );

            buf.append( getGridName( ) );
            buf.append( DELIM );
            buf.append( columnName );
            buf.append( DELIM );
            buf.append( op );
            buf.append( DELIM );
            buf.append( value );

            return buf.toString( );
        }

        public String writeDatabaseFilterParam( )
        {
            StringBuffer buf = new StringBuffer( 32 );

            // <gridName><colName>~OP=VALUE
            buf.append( getGridName( ) );
            buf.append( columnName );
            buf.append( DELIM );
            buf.append( op );
            buf.append( EQUALS );
            buf.append( value );
            return buf.toString( );
        }
    }

    private abstract static class AbstractTerm
    {
        protected static final String EQUALS = "=";

        private String gridName = null;

        public AbstractTerm( String gridName )
        {
            this.gridName = gridName;
        }

        public String getGridName( )
        {
            return gridName;
        }

        public abstract String writeURLParam( );

        public abstract String writeDatabaseFilterParam( );

        /**
         * This makes string conversion in normalizeMap and toString yield the URL parameter form
         * of a term.
         */
        public String toString( )
        {
            return writeURLParam( );
        }
    }
}
