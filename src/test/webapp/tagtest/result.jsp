<%= ((tagtest.TagController)com.bea.wlw.netui.pageflow.PageFlowUtils.getCurrentPageFlow( request )).getPosted() %>
<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:checkBoxGroup dataSource="{pageFlow.posted.flags}" defaultValue="x"><netui:checkBoxOption value="x">X</netui:checkBoxOption></netui:checkBoxGroup>
