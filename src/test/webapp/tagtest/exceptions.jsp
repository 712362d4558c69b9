<%@ taglib uri="urn:netui:html" prefix="netui" %>
<% request.setAttribute( org.apache.struts.Globals.EXCEPTION_KEY, new IllegalStateException( "boom <x>" ) ); %>
[<netui:exceptions/>][<netui:exceptions showStackTrace="true"/>]
