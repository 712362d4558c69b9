<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:html>
[<netui:label value="{pageFlow.nosuch}"/>][<netui:anchor action="nosuch">bad</netui:anchor>]
</netui:html>
