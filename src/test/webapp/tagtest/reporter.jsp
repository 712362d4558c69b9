<%@ taglib uri="urn:netui:html" prefix="netui" %>
<% request.setAttribute( com.bea.wlw.netui.tags.ErrorReporter.CONTAINER_ERRORS, new com.bea.wlw.netui.tags.databinding.grid.Grid() ); %>
<netui:html>[<netui:label value="x"/>]</netui:html>
