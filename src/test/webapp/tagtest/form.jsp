<%@ taglib uri="urn:netui:html" prefix="netui" %>
<netui:html dir="rtl">
<netui:form action="submit" enctype="multipart/form-data">
<netui:textBox dataSource="{actionForm.name}" tagId="nameBox"/>
<netui:textBox dataSource="{actionForm.size}" defaultValue="M"/>
<netui:textArea dataSource="comment" defaultValue="none"/>
<netui:hidden dataSource="{actionForm.secret}"/>
<netui:fileUpload dataSource="{actionForm.file}" tabindex="3"/>
<netui:select dataSource="{actionForm.color}" nullable="true" tabindex="4">
<netui:selectOption value="r">Red</netui:selectOption>
<netui:selectOption value="g">Green</netui:selectOption>
</netui:select>
<netui:select dataSource="{actionForm.colors}" optionsDataSource="{pageFlow.colorNames}" multiple="true"/>
<netui:select dataSource="{pageFlow.nothing}" nullable="true" defaultValue="{pageFlow.sizes}">
<netui:selectOption value="1">One</netui:selectOption><netui:selectOption value="2">Two</netui:selectOption><netui:selectOption value="{pageFlow.nothing}">None</netui:selectOption>
</netui:select>
<netui:radioButtonGroup dataSource="{actionForm.color}">
<netui:radioButtonOption value="r">Red</netui:radioButtonOption>
<netui:radioButtonOption value="g">Green</netui:radioButtonOption>
</netui:radioButtonGroup>
<netui:checkBoxGroup dataSource="{actionForm.flags}">
<netui:checkBoxOption value="x">X</netui:checkBoxOption>
<netui:checkBoxOption value="y">Y</netui:checkBoxOption>
<netui:checkBoxOption value="{pageFlow.nothing}" tabindex="5">N</netui:checkBoxOption>
</netui:checkBoxGroup>
<netui:button value="Send"/>
</netui:form>
</netui:html>
