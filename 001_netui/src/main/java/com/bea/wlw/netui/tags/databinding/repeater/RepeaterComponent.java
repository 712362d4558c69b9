/*
 * Base for a repeater's header, item and footer tags. prepare casts the parent tag to a Repeater
 * and registers with it, and subclasses read the repeater's render state to decide whether their
 * body runs. doAfterBody returns SKIP_BODY, so each body runs once per start tag, and the end tag
 * does nothing.
 */
package com.bea.wlw.netui.tags.databinding.repeater;

import com.bea.wlw.netui.tags.databinding.base.StructuredBaseTag;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;

// ***** STRUCTURED
abstract public class RepeaterComponent extends StructuredBaseTag
{
    protected static final Debug debug = Debug.getInstance(RepeaterComponent.class);

    public int doAfterBody() throws JspException { return SKIP_BODY; }

    public void release() {
        super.release();
        repeater = null;
    }

    protected int renderEndTag(int postTagEvalResult) throws JspException {
        // do nothing
        return EVAL_PAGE;
    }

    //
    // ***** implementation of valid nest checking
    //
    private Repeater repeater = null;
    protected final Repeater getRepeater() { return repeater; }

    protected void prepare()
    {
        // The direct parent must be the Repeater itself, or this cast fails.
        repeater = (Repeater)getParent();

        repeater.registerChildTag(this);
    }

    protected Class getValidContainerType() { return Repeater.class; }

    protected int getCurrentRenderState()
    {
        return repeater.getRenderState();
    }
}
