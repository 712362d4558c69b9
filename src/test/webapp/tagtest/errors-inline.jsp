<%@ taglib uri="urn:netui:html" prefix="netui" %>
[<netui:label value="{pageFlow.nosuch}"/>][<netui:anchor action="nosuch">bad</netui:anchor>]
