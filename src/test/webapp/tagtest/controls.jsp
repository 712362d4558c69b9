<%@ taglib uri="urn:netui:html" prefix="netui" %>
<%@ taglib uri="urn:netui:databinding" prefix="netui-data" %>
<netui-data:declareControl controlId="greeter" type="tagtest.TagController$Greeter"/>
<netui-data:callControl controlId="greeter" method="greet" resultId="greeting"><netui-data:argument value="{pageFlow.title}"/><netui-data:argument value="3"/></netui-data:callControl>
result[<netui:label value="{pageContext.greeting}"/>]
unknown[<netui-data:callControl controlId="nosuch" method="greet"/>]
nomethod[<netui-data:callControl controlId="greeter" method="wave"/>]
<netui-data:declareBundle name="msgs" bundlePath="tagtest.Messages"/>
bundle[<netui:label value="{bundle.msgs.hello}"/>]
