/*
 * Fetches the example and tagtest pages through WebAppServer and checks the HTML that the
 * data-binding tags render: grid rows and styles, sort links, the filter window, filters, paging,
 * repeaters, control calls, bundles and a row-set edit form. Sort, filter and page state travel in
 * the _autoscope__sort, _autoscope__filter and _autoscope__currPage query parameters, whose values
 * join a grid name, a column and operands with "~" (%7E when URL-encoded). The contains helper
 * asserts substrings, and names pulls the grid's name column out of the page so the row order can
 * be checked. rowSetFormLoadsUpdatesAndInserts changes the shared employee data and restores the
 * first row at its end. The last two tests call SortFilterService and StyleContext directly
 * instead of fetching pages.
 */
package com.bea.wlw.netui.tags;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bea.control.DatabaseFilter;
import com.bea.wlw.netui.Requests;
import com.bea.wlw.netui.WebAppServer;
import com.bea.wlw.netui.tags.databinding.SortFilterService;
import com.bea.wlw.netui.tags.databinding.cellrepeater.style.StyleContext;
import org.junit.Test;

public class DataTagsTest
{
    /**
     * On failure, reports the first missing part together with the whole page, so the rendered
     * output is visible in the failure message.
     */
    private static void contains( String page, String... parts )
    {
        for ( String part : parts )
            assertTrue( "no " + part + " in\n" + page, page.contains( part ) );
    }

    /** @return the names in the grid's rows, in order */
    private static String names( String page )
    {
        StringBuilder names = new StringBuilder();
        // The optional alt- group matches both plain and alternating rows, and the group captures
        // the cell after the numeric id; for example, <tr
        // class="emp-tr-alt-data"><td>2</td><td>Bob</td> yields Bob. A name with spaces or
        // punctuation would not match \w+ and its row would be skipped.
        Matcher m = Pattern.compile( "<tr class=\"emp-tr-(?:alt-)?data\"><td>\\d+</td><td>(\\w+)</td>" ).matcher( page );
        while ( m.find() )
            names.append( m.group( 1 ) ).append( ' ' );
        // The trim removes the trailing space; a page with no rows gives an empty string.
        return names.toString().trim();
    }

    @Test
    public void gridShowsRowSetColumnsAndStyles() throws Exception
    {
        String page = WebAppServer.get( "/example/listEmployees.do" );
        // The first data row uses the plain row class and the second the alternating class; salary
        // is shown with grouping and two decimals; the edit link carries the row id as
        // grid~column~value.
        contains( page, "<table class=\"emp-table\"><tr class=\"emp-tr-header\"><td>Id&nbsp;",
                  "<tr class=\"emp-tr-data\"><td>1</td><td>Alice</td><td>Engineer</td><td>5,200.00</td>",
                  "<img src=\"Engineer.gif\"",
                  "<a href=\"/ctx/example/editEmployee.do?_autoscope__rowId=employees%7EID%7E1&id=1\">Alice</a>",
                  "<tr class=\"emp-tr-alt-data\"><td>2</td><td>Bob</td>" );
        contains( WebAppServer.get( "/example/columns.jsp" ), "<tr><td><img src=\"Engineer.gif\"></td><td><a href=\"edit.jsp\">Edit</a></td></tr>" );
        page = WebAppServer.get( "/tagtest/grids.jsp" );
        // A grid given a String renders a tag error instead of a table.
        contains( page, "null[<table><tr><td>A</td></tr><tr></tr></table>]",
                  "<li>Grid: Tag error: A grid can not show data of type java.lang.String" );
    }

    @Test
    public void sortLinksRequeryAndShowTheDirection() throws Exception
    {
        String page = WebAppServer.get( "/example/listEmployees.do" );
        // An unsorted column shows the up-down arrow link, which asks for an ascending sort.
        contains( page, "<a href=\"/ctx/example/listEmployees.do?_autoscope__sort=employees%7ENAME\">&#x21C5;</a>" );
        // A leading minus on the column asks for a descending sort; the loop requires each of the
        // five names to compare strictly greater than the next.
        page = WebAppServer.get( "/example/listEmployees.do?_autoscope__sort=employees%7E-NAME" );
        String[] names = names( page ).split( " " );
        assertEquals( 5, names.length );
        for ( int i = 1; i < names.length; i++ )
            assertTrue( page, names[i - 1].compareTo( names[i] ) > 0 );
        // Once the column is sorted descending, its header link switches back to ascending and
        // shows the down image; no other header gets an image.
        contains( page, "<a href=\"/ctx/example/listEmployees.do?_autoscope__sort=employees%7ENAME\">Name</a>&nbsp;<img src=\"/ctx/resources/grid/sortdown.gif\"" );
        assertFalse( "only NAME is sorted", page.contains( "Title</a>&nbsp;<img" ) );
    }

    @Test
    public void filterWindowAndFilters() throws Exception
    {
        // The filter link passes the current query string in _search, URL-encoded a second time,
        // so %7E becomes %257E.
        contains( WebAppServer.get( "/example/listEmployees.do?_autoscope__filter=employees%7ENAME%7Estartswith%7EA&_autoscope__sort=employees%7E-SALARY" ),
                  "filter.jsp?_column=NAME&amp;_search=%3F_autoscope__filter%3Demployees%257ENAME%257Estartswith%257EA%26_autoscope__sort%3Demployees%257E-SALARY&amp;" );
        // filter.jsp decodes _search, preselects the existing operator for the column, fills in
        // its value A, and carries unrelated parameters such as x=1 as hidden inputs. Type 12 is
        // the JDBC VARCHAR code.
        String page = WebAppServer.get( "/resources/grid/filter.jsp?_column=NAME&_search=%3F_autoscope__filter%3Demployees%257ENAME%257Estartswith%257EA%26x%3D1"
                                        + "&_grid=employees&_jdbcColumnType=12&_filterAction=%2Fctx%2Fexample%2FlistEmployees.do&_prefix=" );
        contains( page, "<form action=\"/ctx/example/listEmployees.do\"", "<option value=\"~startswith\" selected=\"selected\">starts with</option>",
                  "<input type=\"text\" name=\"val\" value=\"A\"/>", "<input type=\"hidden\" name=\"x\" value=\"1\"/>" );
        // With no existing filter, an integer column (JDBC type 4) defaults to the equals
        // operator.
        page = WebAppServer.get( "/resources/grid/filter.jsp?_column=ID&_grid=employees&_jdbcColumnType=4&_filterAction=%2Fctx%2Fexample%2FlistEmployees.do" );
        contains( page, "<option value=\"~eq\" selected=\"selected\">equals</option>" );
        // The existing filter is on column NAMES, not NAME, so the value box stays empty.
        page = WebAppServer.get( "/resources/grid/filter.jsp?_column=NAME&_search=%3F_autoscope__filter%3Demployees%257ENAMES%257Eeq%257EZ"
                                 + "&_grid=employees&_jdbcColumnType=12&_filterAction=%2Fctx%2Fexample%2FlistEmployees.do" );
        contains( page, "<input type=\"text\" name=\"val\" value=\"\"/>" );

        assertEquals( "Alice Amanda", names( WebAppServer.get( "/example/listEmployees.do?_autoscope__filter=employees%7ENAME%7Estartswith%7EA" ) ) );
        // The salary filter leaves only Grace; the filter for grid employees2 does not touch this
        // grid, and its value a~b keeps the embedded tilde.
        assertEquals( "Grace", names( WebAppServer.get( "/example/listEmployees.do?_autoscope__filter=employees%7ESALARY%7Egt%7E7000"
                                                        + "&_autoscope__filter=employees2%7ENAME%7Eeq%7Ea~b" ) ) );
        assertEquals( "Alice Bob Carol Dave Eve", names( WebAppServer.get( "/example/listEmployees.do" ) ) );
    }

    @Test
    public void pagerPagesAndResetsOutOfRangePages() throws Exception
    {
        // currPage is zero-based: index 1 is Page 2 of 3, the Previous link drops the parameter to
        // reach the first page, and Next asks for index 2.
        String page = WebAppServer.get( "/example/listEmployees.do?_autoscope__currPage=employees%7E1" );
        contains( page, "Page 2 of 3", "<a href=\"/ctx/example/listEmployees.do\">Previous</a>",
                  "<a href=\"/ctx/example/listEmployees.do?_autoscope__currPage=employees%7E2\">Next</a>" );
        assertEquals( "Frank Grace Heidi Ivan Judy", names( page ) );
        // Index 3 is past the last of three pages and resets to the first page, as does index 2
        // once the ID filter leaves only two pages.
        page = WebAppServer.get( "/example/listEmployees.do?_autoscope__currPage=employees%7E3" );
        contains( page, "Page 1 of 3" );
        page = WebAppServer.get( "/example/listEmployees.do?_autoscope__filter=employees%7EID%7Ele%7E10&_autoscope__currPage=employees%7E2" );
        contains( page, "Page 1 of 2" );
    }

    @Test
    public void repeatersOverListsArraysAndMapsWithPaddingAndChoices() throws Exception
    {
        // The repeaters show list items with their index, array items, map values in insertion
        // order, placeholder text for an empty list, escaped header and item markup for the
        // structured form, padding text after the items, a cut-off after two items, and a
        // different rendering for b, the only item for which TagController.Chooser.kind returns
        // another kind.
        contains( WebAppServer.get( "/tagtest/repeater.jsp" ),
                  "list[<span>0=a</span>;<span>1=b</span>;<span>2=c</span>;]", "array[<span>x</span><span>y</span>]",
                  "map[<span>Red</span><span>Green</span><span>Blue</span>]", "empty[nothing here]",
                  "structured[&lt;ul&gt;&lt;li&gt;<span>a</span>&lt;li&gt;<span>b</span>&lt;li&gt;<span>c</span>&lt;/ul&gt;]",
                  "padded[<span>x</span><span>y</span>--]", "cut[<span>a</span><span>b</span>]", "choices[<span>a</span>(B)<span>c</span>]" );
    }

    @Test
    public void controlsAndBundles() throws Exception
    {
        // The control's result is HTML-escaped; an unknown control and a method with no matching
        // argument count each render an inline netui-error span instead of failing the page.
        contains( WebAppServer.get( "/tagtest/controls.jsp" ), "result[<span>Hi Tags &amp; &lt;Tests&gt; x3</span>]",
                  "unknown[<span class=\"netui-error\">[CallControl: The control &quot;nosuch&quot; was not found",
                  "nomethod[<span class=\"netui-error\">[CallControl: The object greeter has no method wave that takes 0 argument(s).]",
                  "bundle[<span>Hello from the test bundle</span>]" );
        contains( WebAppServer.get( "/example/listEmployees.do" ), "<h1><span>Welcome to the example page flow</span></h1>" );
    }

    @Test
    public void rowSetFormLoadsUpdatesAndInserts() throws Exception
    {
        String page = WebAppServer.get( "/example/editEmployee.do?id=1" );
        // Form fields are named by their binding expression; saving posts those names URL-encoded
        // (%7B and %7D are the braces), updating row 1 and then adding a new row with id 50.
        contains( page, "name=\"{actionForm.name}\" value=\"Alice\"", "<textarea name=\"{actionForm.notes}\">Joined in spring</textarea>" );
        WebAppServer.request( "/example/saveEmployee.do", "%7BactionForm.id%7D=1&%7BactionForm.name%7D=Alicia&%7BactionForm.title%7D=Lead"
                                                          + "&%7BactionForm.salary%7D=5300.50&%7BactionForm.notes%7D=Promoted" );
        contains( WebAppServer.get( "/example/editEmployee.do?id=1" ), "value=\"Alicia\"", "value=\"5300.50\"", ">Promoted</textarea>" );
        WebAppServer.request( "/example/saveEmployee.do", "%7BactionForm.id%7D=50&%7BactionForm.name%7D=Zed&%7BactionForm.title%7D=Intern"
                                                          + "&%7BactionForm.salary%7D=1000&%7BactionForm.notes%7D=New" );
        contains( WebAppServer.get( "/example/editEmployee.do?id=50" ), "value=\"Zed\"", ">New</textarea>" );
        // Puts row 1 back to its first values so that tests expecting Alice, Engineer and 5,200.00
        // pass in any order.
        WebAppServer.request( "/example/saveEmployee.do", "%7BactionForm.id%7D=1&%7BactionForm.name%7D=Alice&%7BactionForm.title%7D=Engineer"
                                                          + "&%7BactionForm.salary%7D=5200&%7BactionForm.notes%7D=Joined+in+spring" );
    }

    @Test
    public void sortAndFilterStateIsKeptPerGridAndColumn() throws Exception
    {
        Map params = new HashMap();
        params.put( "_autoscope__sort", new String[]{ "g~LASTNAME" } );
        // The filter value is taken as everything after the third tilde, so a~b stays whole; the
        // g10 filter does not belong to grid g even though the names share a prefix.
        params.put( "_autoscope__filter", new String[]{ "g~NAME~eq~a~b", "g10~NAME~eq~c" } );
        Map props = new HashMap();
        props.put( "getQueryString", "present" );
        props.put( "getParameterMap", params );
        SortFilterService svc = SortFilterService.getInstance( Requests.request( props ) );
        assertTrue( svc.isSorted( "g", "LASTNAME" ) );
        assertFalse( svc.isSorted( "g", "NAME" ) );
        DatabaseFilter.FilterItem item = (DatabaseFilter.FilterItem)svc.getDatabaseFilter( "g" ).getFilterItems().get( 0 );
        assertEquals( "NAME eq a~b", item.column + " " + item.op + " " + item.value );
        // Drops the filter parameters for grid g from the query string and keeps the rest, each
        // followed by &.
        String kept = SortFilterService.getQueryParamsStringOmitFilter( "", "?_autoscope__filter=g~NAME~eq~a&_autoscope__filter=g10~NAME~eq~c",
                                                                       "g", null, "UTF-8" );
        assertEquals( "_autoscope__filter=g10~NAME~eq~c&", kept );
    }

    @Test
    public void styleContextsRenderClassAttributes()
    {
        StyleContext cells = new StyleContext();
        cells.setCellClass( "cell" );
        StringBuffer buf = new StringBuffer();
        // With no alternating class set, the alternating render falls back to the cell class, so
        // the buffer gets cell twice and then alt.
        cells.renderCellStyle( buf );
        cells.renderAlternatingCellStyle( buf );
        cells.setAlternatingCellClass( "alt" );
        cells.renderAlternatingCellStyle( buf );
        assertEquals( " class=\"cell\" class=\"cell\" class=\"alt\"", buf.toString() );
    }
}
