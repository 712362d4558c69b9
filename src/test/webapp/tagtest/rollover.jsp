<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:imgButton src="b.gif" rolloverImage="b2.gif" onMouseOver="hi()"/>
