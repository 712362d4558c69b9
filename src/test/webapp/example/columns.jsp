<%@ taglib uri="urn:netui:databinding" prefix="netui-data" %>
<netui-data:grid name="employees" dataSource="{pageFlow.employees}"><netui-data:columns>
<netui-data:imageColumn title="Badge" src="{container.item.TITLE}.gif"/><netui-data:anchorColumn title="Edit" href="edit.jsp"/>
</netui-data:columns></netui-data:grid>
