<%@ taglib uri="urn:netui:databinding" prefix="netui-data" %>
null[<netui-data:grid name="g1" dataSource="{pageFlow.nothing}"><netui-data:columns><netui-data:basicColumn name="A" title="A"/></netui-data:columns></netui-data:grid>]
wrong[<netui-data:grid name="g2" dataSource="{pageFlow.title}"><netui-data:columns><netui-data:basicColumn name="A" title="A"/></netui-data:columns></netui-data:grid>]
