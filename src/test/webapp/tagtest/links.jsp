<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:html>
<netui:anchor action="begin">a1<netui:parameter name="p" value="{pageFlow.title}"/></netui:anchor>
<netui:anchor forward="home">a2</netui:anchor>
<netui:anchor href="http://example.com/x">a3</netui:anchor>
<netui:anchor action="nosuch">bad</netui:anchor>
<netui:imageAnchor action="begin" src="img.gif" rolloverImage="img2.gif" border="0"/>
<netui:image src="pic.gif" alt="pic"><netui:parameter name="q" value="1"/></netui:image>
<netui:image page="/pic.gif"><netui:parameter name="q" value="2"/></netui:image>
<netui:imgButton src="btn.gif" onDblClick="go()"/>
<netui:form action="submit"><netui:button action="begin" value="Go"/></netui:form>
<netui:form action="begin"><netui:button value="B"/></netui:form>
</netui:html>
