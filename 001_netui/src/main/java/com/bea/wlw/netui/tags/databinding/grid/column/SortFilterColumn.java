package com.bea.wlw.netui.tags.databinding.grid.column;

import com.bea.wlw.netui.pageflow.scoping.ScopedRequest;
import com.bea.wlw.netui.pageflow.scoping.ScopedServletUtils;
import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.pageflow.util.URLRewriter;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.tags.databinding.SortFilterService;
import com.bea.wlw.netui.tags.databinding.grid.GridContext;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.EmptyDataContext;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Column whose header can carry a sort link and a filter icon. Sortability and filterability are
 * tri-state: null defers to the enclosing columns' setting.
 */
public abstract class SortFilterColumn extends FormattableColumn
{
    private static final Debug debug = Debug.getInstance( SortFilterColumn.class );
    private static final Logger logger = Logger.getInstance( SortFilterColumn.class );
    private static final String L10N_FILTER_WINDOW_PROPERTIES = "/com/bea/wlw/netui/databinding/grid/filter/filter-window.properties";
    private static final String defaultFilterPageUri = Bundle.getString("filter.page.default.uri");
    /**
     * Loaded once, when the class is initialized. It is null when the properties resource is
     * missing, and getFilterWindowURI then uses defaultFilterPageUri.
     */
    private static final Properties l10nProps = readL10NFilterInfo();

    private String  sortAction = null;
    private String  filterAction = null;
    /**
     * Boolean rather than boolean, so that null can mean "not set" and canSort or canFilter can
     * fall back to getColumns().
     */
    private Boolean sortable = null;
    private Boolean filterable = null;
    private String  name = null;
    private String  title = null;
    private String titleText = null;

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }


    public void setFilterable(boolean filterable)
    {
        this.filterable = filterable ? Boolean.TRUE : Boolean.FALSE;
    }

    public boolean isFilterable()
    {
        return this.filterable != null ? this.filterable.booleanValue() : false;
    }

    public void setSortable(boolean sortable)
    {
        this.sortable=sortable ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Reports only the column's own setting, and false when unset. Rendering uses canSort, which
     * also considers the columns-level default.
     */
    public boolean isSortable()
    {
        return this.sortable!=null?this.sortable.booleanValue() : false;
    }

    /**
     * Sets the value of the sortAction.
     * @param sortAction URI to use for sorting a column
     */
    public void setSortAction(String sortAction)
    {
        this.sortAction = sortAction;
    }

    /**
     * Gets the sortAction for the column.
     * @return the sortAction for the column
     */
    public String getSortAction()
    {
        return sortAction;
    }

    /**
     * Sets the value of the filterAction.
     * @param filterAction URI to use for filtering a column
     */
    public void setFilterAction(String filterAction)
    {
        this.filterAction = filterAction;
    }

    /**
     * Gets the filterAction for the column.
     * @return the filterAction for the column
     */
    public String getFilterAction()
    {
        return filterAction;
    }


    /**
     * release is used to properly clean up after using the
     * SortFilterColumn tag.
     */
    public void release()
    {
        super.release();
        this.sortAction = null;
        this.filterAction = null;
        this.sortable = null;
        this.filterable = null;
        this.name = null;
        this.title = null;
        this.titleText = null;
    }

    /**
     * Renders the header for the column. If the data context is empty, only
     * the title text is rendered. If the column is sortable, then it
     * renders the link to sort column followed by the marker indicating direction
     * currently sorting on. Finally if the column is filterable, this renders an
     * icon for filtering.
     *
     * @return The String for the header
     */
    public String renderHeaderCell()
        throws JspException
    {
        DataContext dc = getGridContext().getDataContext();

        StringBuffer buf = new StringBuffer( 256 );

        // An empty data context gets a title-only header. The column type is not looked up, and no
        // sort or filter links are rendered.
        if ( dc instanceof EmptyDataContext )
        {
            buf.append(renderHeaderCellTag());
            buf.append(this.titleText);
            buf.append(renderCloseCellTag());

            return buf.toString();
        }

        buf.append( renderHeaderCellTag() );

        //binary, large object and structured JDBC types can be neither sorted nor filtered
        int jdbcType = dc.getColumnType( getName() );

        //if the column is sortable and is of the appropriate jdbcType, render the sort markup
        if ( canSort() && checkValidSortType( jdbcType ) )
            renderSortMarkup( buf, getGridContext().getName(), getName(), titleText, jdbcType );
        else
            buf.append(titleText);

        //if the column is filterable, render the filter markup
        if ( canFilter() )
            renderFilterMarkup( buf, getGridContext(), getName(), titleText, jdbcType );

        buf.append( renderCloseCellTag() );

        return buf.toString();
    }

    public boolean canFilter()
    {
        //fall back to the columns' setting if the filterable field hasn't been set
        if ( this.filterable == null )
        {
            return getColumns().isFilterable();
        }

        // An explicitly set value wins over the columns' setting, in either direction.
        return this.filterable;
    }

    public boolean canSort()
    {
        //fall back to the columns' setting if the sortable field hasn't been set
        if ( this.sortable == null )
        {
            return getColumns().isSortable();
        }

        return this.sortable;
    }

    /**
     * Returns null when filtering is off. Otherwise the column's own action overrides the
     * columns-level action, which may itself be null.
     */
    public String computeFilterAction()
    {
        if ( ! canFilter() )
        {
            return null;
        }

        if ( this.filterAction != null )
        {
            return this.filterAction;
        }
        else
        {
            return getColumns().getFilterAction();
        }
    }

    public String computeSortAction()
    {
        if ( ! canSort() )
        {
            return null;
        }

        if ( this.sortAction != null )
        {
            return this.sortAction;
        }
        else
        {
            return getColumns().getSortAction();
        }
    }

    protected void verifyAttributes()
    throws JspException
    {
        // A filterable or sortable column without a resolvable action registers an error. It
        // throws only when registerTagError returns a message.
        if ( canFilter() )
        {
            if (computeFilterAction() == null)
            {
                String msg = Bundle.getErrorString("Tags_SortFilterColumn_requiresFilterAction");
                msg = registerTagError(msg);
                if (msg != null)
                    throw new JspException(msg);
            }
        }

        if ( canSort() )
        {
            if ( computeSortAction() == null )
            {
                String msg = Bundle.getErrorString("Tags_SortFilterColumn_requiresSortAction");
                msg = registerTagError(msg);
                if (msg != null)
                    throw new JspException(msg);
            }
        }
    }

    protected String getTitleText()
    {
        return this.titleText;
    }

    /**
     * Builds the action URL, then rewrites it as secure or unsecure depending on
     * URLRewriterService.needsSecure. If the URL is malformed and registerTagError returns null,
     * the result is null.
     */
    protected final String calculateURL(String destination, Map queryParams)
    throws JspException
    {
        String url = null;

        try
        {
            url = PageflowTagUtils.computeURL(this.pageContext, null, destination, null, null, queryParams, null, true);
            String type =  URLRewriter.ACTION_UNSECURE;
            if ( URLRewriterService.needsSecure(this.pageContext.getRequest(), this.pageContext.getServletContext(), url, true ) )
            {
                type = URLRewriter.ACTION_SECURE;
            }
            url = URLRewriterService.rewriteURL(this.pageContext.getServletContext(), this.pageContext.getRequest(), this.pageContext.getResponse(), url, type );
        }
        catch (MalformedURLException e) {
            String msg = Bundle.getErrorString("Tags_SortFilterColumn_malformedURL",
                                                                      new Object[] {e.getMessage() });
            msg = registerTagError(msg);
            if (msg != null)
                throw new JspException(msg);
        }

        return url;
    }

    protected final void renderFilterMarkup(StringBuffer buf, GridContext gridContext, String realColumnName, String readableColumnName, int columnType)
    throws JspException
    {
        // Unsupported column types get no filter icon at all; the header keeps only its title or
        // sort link.
        if ( ! checkValidFilterType(columnType) )
        {
            return;
        }

        HttpServletRequest request   = (HttpServletRequest) this.pageContext.getRequest();
        SortFilterService svc        = SortFilterService.getInstance(request);
        String            encoding   = this.pageContext.getResponse().getCharacterEncoding();

        //create the root url for all filtering icons and windows
        String filterSupportRoot = request.getContextPath() + lookupString("grid.support.uri");

        //create the full url to use for determining the filter window to display
        String filterURL = filterSupportRoot + getFilterWindowURI(encoding);

        String filterImage;

        if ( svc.isFiltered( gridContext.getName(), realColumnName ) )
        {
            filterImage = lookupString("filtered.img.uri");
        }
        else
        {
            filterImage = lookupString("unfiltered.img.uri");
        }

        //create the full filtering img uri
        filterImage = createImagePath(request, filterImage);

        /**
         * Create the filter action URL.
         */
        String dest = null;
        if ( computeFilterAction() != null )
        {
            dest = PageflowTagUtils.createActionURL(this.pageContext, computeFilterAction() );
        }

        String url = calculateURL(dest, SortFilterService.getInstance( request ).getQueryParamsMapWithPage( getGridContext().getName() ,0) );

        if ( debug.ON ) debug.out("filter URL: " + url);

        /**
         * The URL is passed as two parts: the path and the query string.
         */
        String currentURL = "";

        if ( url != null  && url.length() > 0 )
        {
            //If the url contains a ?, we're going to split the URL into two parts: one the part up the the ?
            //and the second part all the characters from the ? on
            int qmark = url.indexOf("?");
            // "/app/a.do?x=1" splits into dest "/app/a.do" and currentURL "?x=1". Without a "?",
            // or with a trailing one, dest stays the unrewritten action URL and currentURL stays
            // "".
            if ( qmark > -1 && ! url.endsWith("?") )
            {
                dest = url.substring( 0, qmark );
                currentURL = url.substring( qmark );
            }
        }

        if ( debug.ON ) debug.out( "dest: " + dest);
        if ( debug.ON ) debug.out( "currentURL: " + currentURL);

        String prefix = "";
        //see if we are executing within a scope
        ScopedRequest sr = ScopedServletUtils.unwrapRequest(this.pageContext.getRequest() );

        // The prefix is the scope key inside a scoped request and "" otherwise.
        if ( sr != null )
        {
            prefix = sr.getScopeKey().toString();
        }

        String encodedRealColumnName = null;
        String gridName = null;
        String jdbcTypeString = null;

        try
        {
            // The column name is upper-cased before encoding. If the charset is unsupported,
            // values assigned before the failure keep their encoded form. The remaining names stay
            // null, and dest, prefix and currentURL stay unencoded.
            encodedRealColumnName = URLEncoder.encode(realColumnName.toUpperCase(), encoding);
            gridName = URLEncoder.encode(gridContext.getName(), encoding);
            jdbcTypeString = URLEncoder.encode(columnType + "", encoding);
            dest = URLEncoder.encode( dest, encoding );
            prefix = URLEncoder.encode(prefix, encoding);
            currentURL = URLEncoder.encode(currentURL, encoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            logger.warn("Error encoding query parameters", uee);
        }

        // The array order must match the numbered placeholders of the "filter.anchor" bundle
        // pattern. Reordering these entries changes the generated HTML.
        String anchorHtml = lookupString(
                "filter.anchor",
                new Object[]
                {
                        readableColumnName, // = the name of the column shown to the user
                        encodedRealColumnName, // = the name of the column in the given table
                        currentURL != null ? currentURL : "?", //the query string of the current url
                        gridName, //grid name
                        filterURL,  //The URL of the filter window
                        jdbcTypeString, //the JDBC type of the column
                        dest, //the path of the filter action url
                        prefix,
                        filterImage //The filter icon seen by the grid
                }
            );

        //add the filter anchor to the column header string
        buf.append(anchorHtml);

        if ( debug.ON ) debug.out( "filterMarkup: " + anchorHtml );
    }

    protected final void renderSortMarkup(StringBuffer buf, String gridName, String columnName, String columnTitle, int columnType)
    throws JspException
    {
        HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
        SortFilterService svc = SortFilterService.getInstance(request);

        boolean isSorted = svc.isSorted( gridName, columnName );

        /**
         * Create the sort action URL.
         */
        String dest = null;
        if ( computeSortAction() != null )
        {
            dest = PageflowTagUtils.createActionURL(this.pageContext, computeSortAction() );
        }

        String url = calculateURL(dest, svc.getQueryParamsMapWithSort( gridName, columnName ) );

        if ( debug.ON ) debug.out("sort URL: " + url);

        String html = null;

        if ( isSorted )
        {
            String imageName = null;
            // Any direction other than ascending or descending leaves imageName null before
            // createImagePath.
            int direction = svc.getSortDirection( gridName , columnName );

            if ( direction == SortFilterService.SORT_ASCENDING )
            {
                imageName = lookupString("sorted.asc.img");
            }
            else if ( direction == SortFilterService.SORT_DESCENDING )
            {
                imageName = lookupString("sorted.desc.img");
            }

            imageName = createImagePath(request, imageName);

            // The order matches the "sorted.anchor" pattern: URL, title, image path.
            html = lookupString( "sorted.anchor", new Object[] { url, columnTitle, imageName } );
        }
        else
        {
            html = lookupString("unsorted.anchor", new Object[] { url, columnTitle } );

        }

        buf.append(html);

        if ( debug.ON  ) debug.out("sortMarkup: " + html );

    }

    protected void prepare()
    {
        super.prepare();

        // The title may be an expression. A null result becomes "".
        Object val = evaluateExpression(getTitle(), "title");
        // set the titleText to the stringValue of val, which could be ""
        if ( hasErrors() )
        	this.titleText = "";
        this.titleText = val != null ? val.toString() : "";
    }

    /**
     * The path is context path, then image root, then image name; a root without a leading
     * separator gets "/". For example, "/app" + "grid/img/" + "asc.gif" gives
     * "/app/grid/img/asc.gif". getImageRoot must be non-null.
     */
    private final String createImagePath(HttpServletRequest request, String imageName)
    {
        String imagePath = request.getContextPath();

        String imageRoot = getGridContext().getImageRoot();
        //guard against the case that the base dir doesn't start with a separator char
        if ( ! imageRoot.startsWith("\\") && ! imageRoot.startsWith("/") )
        {
            imageRoot = "/" + imageRoot;
        }

        imagePath = imagePath + imageRoot + imageName;

        return imagePath;
    }

    /**
     * Verifies that the column type can be used to sort a column of this type.
     * Binary, large object and structured JDBC types can not be sorted.
     *
     * @param jdbcType the JDBC type to check for sortability
     * @return true if the given column is sortable false otherwise
     */
    private static final boolean checkValidSortType( int jdbcType )
    {
        // This list matches checkValidFilterType. Change both together if sorting and filtering
        // should allow the same types. A rejected type is logged and printed on every header
        // render.
        if (    jdbcType != Types.BINARY
             && jdbcType != Types.VARBINARY
             && jdbcType != Types.LONGVARBINARY
             && jdbcType != Types.BLOB
             && jdbcType != Types.ARRAY
             && jdbcType != Types.DISTINCT
             && jdbcType != Types.STRUCT
             && jdbcType != Types.REF
             && jdbcType != Types.JAVA_OBJECT
             && jdbcType != Types.CLOB
            )
        {
            return true;
        }
        else
        {
            logger.warn("Attempt to sort an unsortable column of type \"" + jdbcType + "\"");

            String msg = Bundle.getErrorString("Tags_SortFilterColumn_unsortableColumnType", new Object[] { new Integer(jdbcType) } );
            System.err.println(msg);
            return false;
        }
    }

    /**
     * Verifies that the column type can be used to filter a column of this type.
     * Binary, large object and structured JDBC types can not be filtered.
     *
     * @param jdbcType the JDBC type to check for filter-ability
     * @return true if the given column is filterable false otherwise
     */
    private static final boolean checkValidFilterType( int jdbcType )
    {
        if (    jdbcType != Types.BINARY
             && jdbcType != Types.VARBINARY
             && jdbcType != Types.LONGVARBINARY
             && jdbcType != Types.BLOB
             && jdbcType != Types.ARRAY
             && jdbcType != Types.DISTINCT
             && jdbcType != Types.STRUCT
             && jdbcType != Types.REF
             && jdbcType != Types.JAVA_OBJECT
             && jdbcType != Types.CLOB
            )
        {
            return true;
        }
        else
        {
            logger.warn("Attempt to filter an unfilterable column of type \"" + jdbcType + "\"");

            String msg = Bundle.getErrorString("Tags_SortFilterColumn_unfilterableColumnType", new Object[] { new Integer(jdbcType) } );
            System.err.println(msg);
            return false;
        }
    }

    /**
     * Null args use the no-argument lookup, so keys without placeholders are read as plain
     * strings.
     */
    private static final String lookupString(String key, Object[] args)
    {
        if (args == null)
            return Bundle.getString(key);
        else
            return Bundle.getString(key, args);
    }

    private static final String lookupString(String key)
    {
        return lookupString(key, null);
    }

    /**
     * The localized key is the lower-cased response encoding, then "-", then the default URI. With
     * "UTF-8" and "filter.jsp" the key is "utf-8-filter.jsp". A missing key falls back to the
     * default URI. encoding must be non-null.
     */
    private String getFilterWindowURI(String encoding)
    {
        if (debug.ON) debug.out("create filter URI -- encoding: " + encoding + " l10nProps size: " + ((l10nProps != null) ? "" + l10nProps.keySet().size() : "null"));

        if (l10nProps != null)
        {
            if (debug.ON) debug.out("encoding value: " + l10nProps.get(encoding));
            String uri = defaultFilterPageUri;
            String filterName = encoding.toLowerCase() + "-" + defaultFilterPageUri;
            if (l10nProps.get(filterName) != null)
                uri = (String)l10nProps.get(filterName);

            if (debug.ON) debug.out("chosen filter window URI: " + uri);
            return uri;
        }
        else
            return defaultFilterPageUri;
    }

    /**
     * Returns null only when the resource is absent. If load fails partway, the partly filled
     * Properties object is returned. The stream is always closed, and errors on close are ignored.
     */
    private static final Properties readL10NFilterInfo()
    {
        //load properties file from class path

        Properties props = null;
        InputStream is = null;

        try
        {
            // resolved relative to the class path root because of the leading "/"
            is = SortFilterColumn.class.getResourceAsStream( L10N_FILTER_WINDOW_PROPERTIES );

            if ( is == null )
            {
                return null;
            }

            props = new Properties();
            props.load( is );
        }
        catch(Exception e)
        {
            //log an error
            logger.warn("Error occurred reading filter window l10n file \"" + L10N_FILTER_WINDOW_PROPERTIES + "\"", e);
        }
        finally
        {
            try
            {
                if ( is != null )
                {
                    is.close();
                }
            }
            catch(Exception ignore)
            {
            }
        }

        return props;
    }
}
