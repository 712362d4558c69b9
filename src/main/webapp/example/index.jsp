<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:html>
<head><title>Example page flow</title></head>
<body>
<h1>Hello, <netui:label value="{pageFlow.name}"/>!</h1>
<p>Visits: <netui:label id="visits" value="{pageFlow.visits}"/></p>
<netui:form action="greet">
  Your name: <netui:textBox dataSource="{actionForm.name}"/>
  <netui:button value="Greet"/>
</netui:form>
<p><netui:anchor action="begin">Again</netui:anchor> | <netui:anchor action="listEmployees">Employees</netui:anchor></p>
</body>
</netui:html>
