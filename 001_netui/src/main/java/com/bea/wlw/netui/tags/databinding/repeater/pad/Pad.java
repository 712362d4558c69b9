/*
 * Gives the enclosing Repeater a PadContext built from its attributes, so the repeater pads its
 * output with the pad text up to minRepeat items and stops at maxRepeat; -1 leaves a bound unset.
 */
package com.bea.wlw.netui.tags.databinding.repeater.pad;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.tags.databinding.repeater.Repeater;
import com.bea.wlw.netui.util.Bundle;

import javax.servlet.jsp.JspException;

/**
 * Pads the enclosing repeater to <code>minRepeat</code> items with <code>padText</code> and
 * cuts it at <code>maxRepeat</code> items.
 */
public class Pad
    extends AbstractBaseTag
{
    /**
     * The defaults, "" and -1, mean no padding and no cut; release restores them, so a reused tag
     * carries no earlier attributes.
     */
    private String padText = "";
    private int minRepeat = -1;
    private int maxRepeat = -1;

    public String getTagName()
    {
        return "Pad";
    }

    public void setPadText(String padText)
    {
        this.padText = padText;
    }

    public void setMinRepeat(int minRepeat)
    {
        this.minRepeat = minRepeat;
    }

    public void setMaxRepeat(int maxRepeat)
    {
        this.maxRepeat = maxRepeat;
    }

    public int doStartTag()
        throws JspException
    {
        // Only the direct parent is checked, and the PadContext captures the attribute values as
        // they stand at the start tag.
        if (getParent() instanceof Repeater)
            ((Repeater)getParent()).setPadContext(new PadContext(padText, minRepeat, maxRepeat));
        else
        {
            // Without a Repeater parent nothing is set and the error is reported in the page.
            registerTagError(Bundle.getString("Tags_StructuredBaseTag_invalidParent",
                                              new Object[]{getClass().getName(), Repeater.class.getName()}));
            reportErrors();
        }
        return SKIP_BODY;
    }

    public void release()
    {
        super.release();
        padText = "";
        minRepeat = -1;
        maxRepeat = -1;
    }
}
