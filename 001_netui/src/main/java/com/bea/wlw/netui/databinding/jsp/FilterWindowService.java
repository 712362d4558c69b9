package com.bea.wlw.netui.databinding.jsp;

import com.bea.wlw.netui.tags.databinding.SortFilterService;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class FilterWindowService {

    private static final Debug debug = Debug.getInstance(FilterWindowService.class);

    private static final String FILTER_KEY = "_autoscope__filter";

    private static String[][] options = null;
    static {
        // Row order is significant: a row's index is the operation number stored in Filter, and
        // getDefaultSelection hard-codes indexes 1 (equals) and 8 (startsWith). Column 0 is the
        // trimmed display label and column 1 the operator token matched by lookupFilterOp. New
        // rows belong at the end.
        options = new String[][] {
                {Bundle.getString("FilterWindow_noFilter").trim(),
                 "*"} ,
                {Bundle.getString("FilterWindow_equals").trim(),
                 "~eq"} ,
                {Bundle.getString("FilterWindow_doesNotEqual").trim(),
                 "~ne"} ,
                {Bundle.getString("FilterWindow_isGreaterThan").trim(),
                 "~gt"} ,
                {Bundle.getString("FilterWindow_isLessThan").trim(),
                 "~lt"} ,
                {Bundle.getString("FilterWindow_isGreaterThanOrEqualTo").trim(),
                 "~ge"} ,
                {Bundle.getString("FilterWindow_isLessThanOrEqualTo").trim(),
                 "~le"} ,
                {Bundle.getString("FilterWindow_isOneOf").trim(),
                 "~in"} ,
                {Bundle.getString("FilterWindow_startsWith").trim(),
                 "~startswith"} ,
                {Bundle.getString("FilterWindow_contains").trim(),
                 "~contains"} ,
                {Bundle.getString("FilterWindow_isEmpty").trim(),
                 "~isempty"} ,
                {Bundle.getString("FilterWindow_isNotEmpty").trim(),
                 "~isnotempty"}
        };
    }

    public static FilterWindowData getFilterWindowData(HttpServletRequest request, HttpServletResponse response) {
        // Both arguments are required: the request supplies the parameters and the response
        // supplies the decoding charset.
        if (request == null || response == null)
            throw new IllegalStateException(Bundle.getErrorString("FilterWindowService_nullRequestOrResponse"));

        if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse))
            throw new IllegalStateException(Bundle.getErrorString("FilterWindowService_illegalRequestOrResponseType",
                                                                  new Object[]{request.getClass().getName(), response.getClass().getName()}));

        return new FilterWindowData(request, response);
    }

    /**
     * This returns the shared table itself. Changing it changes operator lookup and the default
     * selections for every caller.
     */
    public static String[][] getOptions() {
        return options;
    }

    /**
     * BIT counts as boolean as well as BOOLEAN.
     */
    public static boolean isBooleanType(int columnType) {
        if (debug.ON) {
            debug.out("columnType: " + columnType + " BIT: " + Types.BIT + " BOOLEAN: " + Types.BOOLEAN);
        }
        if (columnType == Types.BOOLEAN || columnType == Types.BIT) {
            return true;
        }
        return false;
    }

    /**
     * DATE, TIME and TIMESTAMP all count as date types.
     */
    public static boolean isDateType(int columnType) {
        if (columnType == Types.DATE ||
            columnType == Types.TIMESTAMP ||
            columnType == Types.TIME) {
            return true;
        }
        return false;
    }

    /**
     * Only CHAR, VARCHAR and LONGVARCHAR count. Other character types such as NCHAR, CLOB or
     * NVARCHAR get the non-string default.
     */
    public static boolean isStringType(int columnType) {
        if (columnType == Types.CHAR ||
            columnType == Types.VARCHAR ||
            columnType == Types.LONGVARCHAR) {
            return true;
        }
        return false;
    }

    /**
     * Returns the row index of the exact operator token including its '~', or -1 for null or no
     * match.
     */
    private static int lookupFilterOp(String opStr) {
        if (opStr == null)
            return -1;

        for (int i=0; i<FilterWindowService.options.length; i++) {
            if (opStr.equals(FilterWindowService.options[i][1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the default operator for filtering.
     * If the column is a string type, then the default for string filtering
     * rather than numeric filtering should be used.
     * @param columnType The type of the column we are displaying. Some types
     * (the String types) have different default filtering semantics.
     * @return  a value from the options set that should be selected as a
     * default for string and numeric types.
     */
    private static int getDefaultSelection(int columnType) {
        // Index 8 is "~startswith" and index 1 is "~eq" in the options table. An unknown column
        // type (-1) is not a string type, so it defaults to equals.
        return (isStringType(columnType) ? 8 : 1);
    }

    /**
     * Find the current queries associated with this grid and this column name
     * @param prefix The prefix placed in front of the filter key
     * @param queryStr The current queries string (if any)
     * @param gridName The name of the grid
     * @param columnName The name of the column
     * @param encoding The encoding to use for decoding URL params
     * @return An array of length 2 (the biggest the results could be) with any
     * found filters for this column
     */
    private static Filter[] findCurrentQueries(String prefix, String queryStr, String gridName, String columnName, String encoding) {
        String filterKey = prefix + FilterWindowService.FILTER_KEY;
        // With no grid name this becomes "<prefix>_autoscope__filter=~column~". Matching is a
        // prefix test against each decoded parameter.
        String columnKey = filterKey + "=" + (gridName != null ? gridName : "") + "~" +
                           columnName + "~";
        // Always length 2. Slots with no matching filter stay null, so callers must null-check
        // each entry.
        Filter [] currFilters = new Filter[2];

        String[] query = splitSearchString(queryStr);

        if (debug.ON)
            debug.out("columnKey: " + columnKey);
        int which = 0;
        int op = -1;
        for (int i=0; i<query.length; i++) {
            // Extra filters beyond the second for this column are ignored.
            if (which == 2) {
                return currFilters;
            }
            String value = null;
            try {
                String q = URLDecoder.decode(query[i], encoding);
                if (debug.ON)
                    debug.out("query[" + i + "]: " + q );

                if (q.startsWith(columnKey) &&
                    q.indexOf("~") > -1) {

                    // A limit of 4 keeps any '~' inside the value intact. For example,
                    // "_autoscope__filter=g1~price~gt~50" splits into ["_autoscope__filter=g1",
                    // "price", "gt", "50"], so the op is "~gt" (index 3) and the value is "50".
                    String[] parts = q.split("~", 4);

                    // must have at least three parts, the key=gridname~column~operation
                    if (parts.length < 3) {
                        System.err.println(Bundle.getErrorString("FilterWindowService_illegalFilter", new Object[]{q}));
                        // A malformed entry ends the scan, returning only the filters found before
                        // it.
                        return currFilters;
                    }

                    // if the string has a fourth part it will represent the value,
                    // otherwise it will be an empty string
                    value = (parts.length == 4) ? parts[3] : "";

                    // the third part will be the filter operation
                    op = FilterWindowService.lookupFilterOp("~" + parts[2]);

                    if (debug.ON)
                        debug.out("create new filter with op="+op+" and value="+value);

                    // save this as the current value
                    currFilters[which++] = new Filter(op, value);


                }
                value = null;
            } catch (UnsupportedEncodingException uee) {
                System.err.println(Bundle.getErrorString("FilterWindowService_encodingException",
                                                         new Object[]{value}));
                uee.printStackTrace();
            }
        }

        if (debug.ON) {
            if (currFilters != null && currFilters.length == 1) {
                debug.out("filter 1: " + currFilters[0]);
            }
            if (currFilters != null && currFilters.length == 2) {
                debug.out("filter 1: " + currFilters[1]);
            }
        }
        return currFilters;
    }

    private static String[] splitSearchString(String search) {
        // A missing search string yields no parameters, and findCurrentQueries then returns two
        // null slots.
        if (search == null)
            return new String[0];

        // The leading '?' is dropped so the first parameter compares like the others.
        if (search.startsWith("?")) {
            search = search.substring(1);
        }

        String[] query = search.split("&");

        // make sure it isn't null
        if (query == null) {
            query = new String[1];
            query[0] = search;
        }
        return query;
    }

    /**
     * FilterWindowData holds the state of a call to the internal filter
     * window used by a DataGrid instance.  It captures the request, the
     * current search string, the filter type/value held by the UI, and the
     * computed parameters for the filter workflow.
     */
    public static final class FilterWindowData {

        // constants used in decoding
        private static final String SEARCH_KEY = "_search";
        private static final String ACTION_KEY = "_filterAction";
        private static final String COLUMN_KEY = "_column";
        private static final String JDBC_TYPE_KEY = "_jdbcColumnType";
        private static final String GRID_KEY = "_grid";
        private static final String PREFIX_KEY = "_prefix";


        // original request variables from URI
        private HttpServletRequest request = null;
        private String currentSearch = null;
        private String filterAction = null;
        private String currentColumn = null;
        private String columnTypeStr = null;
        private int columnType = -1;
        private String currentGridName = null;

        // derived data
        private String columnKey = null;
        private Filter[] filters = null;
        private String clearAllFilters = null;
        private String clearColumnFilters = null;
        private int defaultFilterOperation = -1;
        private String prefix = null;
        private String encoding = null;

        /**
         * The request is kept for later reads, while the response is used only for its character
         * encoding.
         */
        private FilterWindowData(HttpServletRequest request,
                                 HttpServletResponse response) {
            this.request = request;
            // The response encoding is used for every URL decode in this window, including the
            // filter values.
            this.encoding = response.getCharacterEncoding();

            initialize();
        }

        private void initialize() {
            if (debug.ON) {
                debug.out("query string: " + this.request.getQueryString());
            }

            this.currentSearch = this.request.getParameter(SEARCH_KEY);

            // decode the search string in case it was encoded
            try {
                if (this.currentSearch != null)
                    this.currentSearch = URLDecoder.decode(this.currentSearch, this.encoding);
            } catch (UnsupportedEncodingException uee) {
                System.err.println(Bundle.getErrorString("FilterWindowService_encodingException",
                                                         new Object[]{this.currentSearch, this.encoding}));
                uee.printStackTrace();
            }

            this.filterAction = this.request.getParameter(ACTION_KEY);
            this.currentColumn = this.request.getParameter(COLUMN_KEY);
            this.columnTypeStr = this.request.getParameter(JDBC_TYPE_KEY);
            this.prefix = this.request.getParameter(PREFIX_KEY);
            // An absent prefix becomes "" so the filter key is just "_autoscope__filter".
            this.prefix = (this.prefix != null ? this.prefix : "");

            // set the ones that have defaults
            this.columnType = ((this.columnTypeStr != null &&
                                !this.columnTypeStr.trim().equals("undefined")) ?
                               Integer.parseInt(this.columnTypeStr) : -1);
            String gname = this.request.getParameter(GRID_KEY);
            // Grid name defaults to "" rather than null, so it can be concatenated into keys and
            // query strings.
            this.currentGridName = (gname != null ? gname : "");


            // This must run after prefix, grid name, column and encoding are set, since all four
            // feed the column key.
            this.filters = findCurrentQueries(this.prefix,
                                              this.currentSearch, this.currentGridName,
                                              this.currentColumn, this.encoding);

            // generate the query strings for clearing all or the column specific filters

            SortFilterService service = SortFilterService.getInstance(this.request);
            // Passing null for the column here, versus the current column below, is the only
            // difference between the clear-all and clear-column query strings.
            this.clearAllFilters = service.getQueryParamsStringOmitFilter(prefix,
                                                                          this.currentSearch,
                                                                          this.currentGridName,
                                                                          null,
                                                                          this.encoding);
            this.clearColumnFilters =
                service.getQueryParamsStringOmitFilter(this.prefix,
                                                       this.currentSearch,
                                                       this.currentGridName,
                                                       this.currentColumn,
                                                       this.encoding);


            // Depends on columnType having been parsed above.
            this.defaultFilterOperation = FilterWindowService.getDefaultSelection(this.columnType);

            if (debug.ON) {
                debug.out("FilterWindowService (" + this.request.getQueryString() + "):\n" + this.toString());
            }
        }

        /**
         * Return the prefix used in front of the filter key.
         * @return The prefix used in front of the filter key.
         */
        public String getPrefix() {
            return this.prefix;
        }

        /**
         * Return the filter key that is used as a prefix in all filter/search
         * query parameters.
         * @return The filter key used for the filtering.
         */
        public String getFilterKey() {
            return this.prefix + FilterWindowService.FILTER_KEY;
        }

        /**
         * Return the column name used in the filter criteria.
         * @return The column name used in the filter criteria.
         */
        public String getColumnName() {
            return this.currentColumn;
        }

        /**
         * Return the query string that is used for clearing all
         * filters from all columns.
         * @return The query string for clearing all filters on all columns.
         */
        public String getClearAllFiltersQueryString() {
            return this.clearAllFilters;
        }

        /**
         * Get the query string which is used for clearing filter criteria
         * that is applied to the current column.
         * @return the query string that is applied to the current column.
         */
        public String getClearColumnFiltersQueryString() {
            return this.clearColumnFilters;
        }

        /**
         * The current action being performed.
         * @return The filter action from the request.
         */
        public String getFilterAction() {
            return this.filterAction;
        }

        /**
         * The grid name is used for filtering on a per-grid basis when
         * multiple grids exist.
         * @return The name of the grid for handling multiple grids on the
         * same page.
         */
        public String getGridName() {
            return this.currentGridName;
        }

        /**
         * Return the filters found while parsing the request.
         * @return The filters applied from the request.
         */
        public Filter[] getFilters() {
            return this.filters;
        }

        /**
         * Return the JDBC column type of the column being filtered.
         * This may be -1 if no information was supplied as a request
         * parameter.
         * @return The JDBC column type or -1.
         */
        public int getJDBCColumnType() {
            return this.columnType;
        }

        /**
         * Returns an index into getOptions(), either 1 or 8.
         */
        public int getDefaultFilterOperation() {
            return this.defaultFilterOperation;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer(256);
            buf.append("original request:\n");
            buf.append("currentSearch: " + this.currentSearch + "\n");
            buf.append("filterAction: " + this.filterAction + "\n");
            buf.append("currentColumn: " + this.currentColumn + "\n");
            buf.append("columnTypeStr: " + this.columnTypeStr + "\n");

            buf.append("computed parameters: \n");
            buf.append("columnName: " + this.getColumnName() + "\n");
            buf.append("clearAll: " + this.getClearAllFiltersQueryString() + "\n");
            buf.append("clearColumn: " + this.getClearColumnFiltersQueryString() + "\n");
            buf.append("filterAction: " + this.getFilterAction() + "\n");
            buf.append("gridName: " + this.getGridName() + "\n");
            buf.append("jdbcColumnType: " + this.getJDBCColumnType() + "\n");
            buf.append("defaultFilterOp: " + this.getDefaultFilterOperation() + "\n");
            buf.append("prefix: " + this.prefix + "\n");

            buf.append("filter 1: " +((this.filters != null && this.filters.length >= 1 && this.filters[0] != null) ?
                                      this.filters[0].toString() : "null") + "\n");
            buf.append("filter 2: " +((this.filters != null && this.filters.length >= 2 && this.filters[1] != null) ?
                                      this.filters[1].toString() : "null") + "\n");

            return buf.toString();
        }
    }

    /**
     * Filter represents an instance of a Grid DB filter.
     * Filters have two parts, the operation and the value, i.e.
     &gt;&gt; GT 50
    */
    public static class Filter {
        private int operation = -1;
        private String value = null;

        /**
         * Private, so instances come only from findCurrentQueries. The operation is an index into
         * getOptions(), or -1 for an unknown operator.
         */
        private Filter(int operation, String value) {
            this.operation = operation;
            this.value = value;
        }

        /**
         * The filter's operation.
         * @return An integer representing a known operation.
         */
        public int getOperation() {
            return this.operation;
        }

        /**
         * The value associated with the filter.
         * The value is used along with the operation to filter the contents
         * of a column, i.e. 50 is the value associated in &gt;&gt; GT 50.
         * @return A string value representing the data contained in the
         * current filter.
         */
        public String getValue() {
            return this.value;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("operation: " + this.operation + "\n");
            buf.append("value: " + this.value + "\n");
            return buf.toString();
        }
    }
}
