<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:html>
[<netui:label value="a < b"/>]
[<netui:label value="{pageFlow.title}"/>]
[<netui:label value="Title: {pageFlow.title}!"/>]
[<netui:label value="{pageFlow.amount}"><netui:formatNumber pattern="#,##0.00" language="en"/></netui:label>]
[<netui:label value="{pageFlow.day}"><netui:formatDate pattern="yyyy-MM" language="en"/></netui:label>]
[<netui:label value="{pageFlow.amount}"><netui:formatNumber language="en"/></netui:label>]
[<netui:label value="{pageFlow.day}"><netui:formatDate language="en"/></netui:label>]
</netui:html>
