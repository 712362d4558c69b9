<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="urn:netui:html" prefix="netui" %>
<%@ taglib uri="urn:netui:databinding" prefix="netui-data" %>
<netui:html>
<head><title>Employees</title></head>
<body>
<netui-data:declareBundle name="example" bundlePath="example.Messages"/>
<h1><netui:label value="{bundle.default.greeting}"/></h1>
<netui-data:grid name="employees" dataSource="{pageFlow.employees}">
  <netui-data:gridStyle styleClassPrefix="emp"/>
  <netui-data:pager pageSize="5" action="listEmployees" renderInFooter="true"/>
  <netui-data:columns sortAction="listEmployees" filterAction="listEmployees">
    <netui-data:basicColumn name="ID" title="Id" sortable="true"/>
    <netui-data:basicColumn name="NAME" title="Name" sortable="true" filterable="true"/>
    <netui-data:expressionColumn title="Title" value="{container.item.TITLE}"/>
    <netui-data:basicColumn name="SALARY" title="Salary" sortable="true" filterable="true">
      <netui:formatNumber pattern="#,##0.00" language="en"/>
    </netui-data:basicColumn>
    <netui-data:imageColumn name="TITLE" title="Badge" src="{container.item.TITLE}.gif" alt="badge" width="16" height="16"/>
    <netui-data:anchorColumn title="Edit" name="NAME" action="editEmployee" addRowId="true">
      <netui:parameter name="id" value="{container.item.ID}"/>
    </netui-data:anchorColumn>
  </netui-data:columns>
</netui-data:grid>
<h2>Titles on this list</h2>
<ul>
<netui-data:repeater dataSource="{pageFlow.employees}" defaultText="<li>nobody</li>">
  <netui-data:repeaterItem><li><netui:label value="{container.item.NAME}: {container.item.TITLE}"/></li></netui-data:repeaterItem>
</netui-data:repeater>
</ul>
<p><netui:anchor action="editEmployee">New employee<netui:parameter name="id" value="100"/></netui:anchor>
 | <netui:anchor action="begin">Back</netui:anchor></p>
</body>
</netui:html>
