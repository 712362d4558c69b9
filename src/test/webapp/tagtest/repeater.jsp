<%@ taglib uri="urn:netui:html" prefix="netui" %>
<%@ taglib uri="urn:netui:databinding" prefix="netui-data" %>
list[<netui-data:repeater dataSource="{pageFlow.items}"><netui:label value="{container.index}={container.item}"/>;</netui-data:repeater>]
array[<netui-data:repeater dataSource="{pageFlow.letters}"><netui:label value="{container.item}"/></netui-data:repeater>]
map[<netui-data:repeater dataSource="{pageFlow.colorNames}"><netui:label value="{container.item}"/></netui-data:repeater>]
empty[<netui-data:repeater dataSource="{pageFlow.none}" defaultText="nothing here"><netui:label value="{container.item}"/></netui-data:repeater>]
structured[<netui-data:repeater dataSource="{pageFlow.items}">
<netui-data:repeaterHeader>&lt;ul&gt;</netui-data:repeaterHeader><netui-data:repeaterItem>&lt;li&gt;<netui:label value="{container.item}"/></netui-data:repeaterItem><netui-data:repeaterFooter>&lt;/ul&gt;</netui-data:repeaterFooter>
</netui-data:repeater>]
padded[<netui-data:repeater dataSource="{pageFlow.letters}"><netui-data:pad padText="-" minRepeat="4"/><netui-data:repeaterItem><netui:label value="{container.item}"/></netui-data:repeaterItem></netui-data:repeater>]
cut[<netui-data:repeater dataSource="{pageFlow.items}"><netui-data:pad maxRepeat="2"/><netui-data:repeaterItem><netui:label value="{container.item}"/></netui-data:repeaterItem></netui-data:repeater>]
choices[<netui-data:repeater dataSource="{pageFlow.items}"><netui-data:repeaterItem><netui-data:choiceMethod object="{pageFlow.chooser}" method="kind"><netui-data:argument value="{container.item}"/></netui-data:choiceMethod><netui-data:choice value="vowel-less">(B)</netui-data:choice><netui-data:choice value="other"><netui:label value="{container.item}"/></netui-data:choice></netui-data:repeaterItem></netui-data:repeater>]
