<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:html>
<head><title>Employee</title></head>
<body>
<netui:form action="saveEmployee">
  <table>
    <tr><td>Id</td><td><netui:textBox dataSource="{actionForm.id}"/></td></tr>
    <tr><td>Name</td><td><netui:textBox dataSource="{actionForm.name}"/></td></tr>
    <tr><td>Title</td><td><netui:textBox dataSource="{actionForm.title}"/></td></tr>
    <tr><td>Salary</td><td><netui:textBox dataSource="{actionForm.salary}"/></td></tr>
    <tr><td>Notes</td><td><netui:textArea dataSource="{actionForm.notes}"/></td></tr>
  </table>
  <netui:button value="Save"/>
</netui:form>
</body>
</netui:html>
