<%@ page contentType="text/html;charset=UTF-8" import="com.bea.wlw.netui.databinding.jsp.FilterWindowService,org.apache.struts.util.ResponseUtils" %>
<%-- The filter window that a grid's filter links open: it lists the operators, with the one
     of the current filter (or the column type's default) selected, and posts the filter to the
     grid's filter action with the page's other query parameters. --%>
<%
    FilterWindowService.FilterWindowData fw = FilterWindowService.getFilterWindowData( request, response );
    String[][] options = FilterWindowService.getOptions();
    FilterWindowService.Filter current = fw.getFilters()[0];
    int selected = current != null ? current.getOperation() : fw.getDefaultFilterOperation();
    String keep = fw.getClearColumnFiltersQueryString();
    String action = ResponseUtils.filter( fw.getFilterAction() );
%>
<html>
<head><title>Filter</title></head>
<body>
<h3>Filter <%= ResponseUtils.filter( fw.getColumnName() ) %></h3>
<form action="<%= action %>" method="get"
      onsubmit="var f = this.elements['<%= fw.getFilterKey() %>']; f.disabled = this.op.value == '*'; f.value = '<%= ResponseUtils.filter( fw.getGridName() + "~" + fw.getColumnName() ) %>' + this.op.value + '~' + this.val.value;">
<% String[] params = keep == null ? new String[0] : keep.split( "&" );
   for ( int i = 0; i < params.length; i++ ) {
       int eq = params[i].indexOf( '=' );
       if ( eq > 0 ) { %>
  <input type="hidden" name="<%= ResponseUtils.filter( params[i].substring( 0, eq ) ) %>" value="<%= ResponseUtils.filter( params[i].substring( eq + 1 ) ) %>"/>
<% } } %>
  <input type="hidden" name="<%= fw.getFilterKey() %>"/>
  <select name="op">
<% for ( int i = 0; i < options.length; i++ ) { %>
    <option value="<%= options[i][1] %>"<%= i == selected ? " selected=\"selected\"" : "" %>><%= ResponseUtils.filter( options[i][0] ) %></option>
<% } %>
  </select>
  <input type="text" name="val" value="<%= current != null ? ResponseUtils.filter( current.getValue() ) : "" %>"/>
  <input type="submit" value="Apply"/>
</form>
<p><a href="<%= action %>?<%= ResponseUtils.filter( keep ) %>">Clear this column's filter</a>
 | <a href="<%= action %>?<%= ResponseUtils.filter( fw.getClearAllFiltersQueryString() ) %>">Clear all filters</a></p>
</body>
</html>
