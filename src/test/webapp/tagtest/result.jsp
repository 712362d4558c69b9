<%= ((tagtest.TagController)com.bea.wlw.netui.pageflow.PageFlowUtils.getCurrentPageFlow( request )).getPosted() %>
