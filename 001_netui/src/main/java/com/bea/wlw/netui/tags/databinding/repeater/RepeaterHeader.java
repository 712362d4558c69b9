/*
 * Renders its body only in the repeater's HEADER state and appends that body to the repeater's
 * shared output buffer.
 */
package com.bea.wlw.netui.tags.databinding.repeater;

public class RepeaterHeader extends RepeaterComponent
{
    public String getTagName() { return "RepeaterHeader"; }

    public int renderStartTag(int renderState) {
        return renderState == Repeater.HEADER ? EVAL_BODY_BUFFERED : SKIP_BODY;
    }

    public int doAfterBody() {
        getRepeater().addContent(bodyContent.getString());
        return SKIP_BODY;
    }
}
