package com.bea.wlw.netui.tags.databinding.repeater.choice;

import com.bea.wlw.netui.tags.databinding.repeater.RepeaterComponent;
import com.bea.wlw.netui.tags.databinding.repeater.RepeaterItem;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;

/**
 * The choice tag defines a value which a repeats iterator may be compared to. A
 * Choice must be a nested tag, of some depth, within a RepeaterItem tag. The
 * value attribute serves as the comparison value. A special boolean attribute
 * default can be used instead of the value to define the value that will be
 * used when no other values match. The body of the tag will be rendered if
 * this comparison passes.
 */
public class Choice
        extends RepeaterComponent {
    private static final Debug debug = Debug.getInstance(Choice.class);

    private RepeaterItem repeaterItem = null;
    private String value = null;
    private boolean defaultItem = false;
    private Object actualValue = null;

    /**
     * Gets the unique name of this tag.
     * 
     * @return <i>Choice</i>
     */
    public String getTagName() {
        return "Choice";
    }

    /**
     * @param defaultItem Defines this as the default value where no other choices match.
     */
    public void setDefault(boolean defaultItem) {
        this.defaultItem = defaultItem;
    }

    /**
     * @return whether this choice is the default
     */
    public boolean getDefault() {
        return this.defaultItem;
    }

    /**
     * Sets the value which will be used to compare to the repeat iterator
     * to determine if the body of the tag should be modeled to output.
     * @param value data to to be compared to the toString() output of an iterator
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the value of the value attribute.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Get the value after converting the attribute to the appropriate type, ie. resolving to a bean property.
     * The resolved value is only evaluated once, in the renderStartTag method.
     * 
     * @return the value of the value attribute.
     */
    public Object getActualValue() {
        return this.actualValue;
    }

    /**
     * Resolves the value, registers with the repeater item and decides
     * whether the body should be rendered.
     */
    public int renderStartTag(int rs) throws JspException {
        // Start from the raw attribute text. Only a binding expression is evaluated, so a plain
        // value is compared as the string given.
        this.actualValue = this.value;
        if (isExpression(this.value)) {
            this.actualValue = evaluateExpression(this.value, "value");
        }

        // Evaluation problems land here. The errors go to the repeater item and rendering stops,
        // so the comparison below never runs on a value that failed to resolve.
        if (hasErrors()) {
            reportErrors();
            return SKIP_BODY;
        }

        // Registration happens in every render state, before the state check, so the repeater item
        // knows about this choice even on passes where the body is skipped.
        repeaterItem.registerChildTag(this);

        // the body may be rendered only in the RENDER state
        return rs == RepeaterItem.RENDER && repeaterItem.shouldRender(this.actualValue, this.getDefault()) ? EVAL_BODY_TAG
                : SKIP_BODY;
    }

    /**
     * Report the errors collected up to the repeater item, which will in turn
     * stop rendering.
     * 
     * @exception JspException
     */
    protected void reportErrors()
            throws JspException {
        // Outside a repeater item the errors are written in place.
        if (repeaterItem == null) {
            super.reportErrors();
            return;
        }
        String report = this.getErrorsReport();
        repeaterItem.addContent(report);
        repeaterItem.stopRendering();
    }

    /**
     * Adds the body content to the repeater item's output.
     *
     * @return always returns SKIP_BODY
     */
    public int doAfterBody() {
        if (debug.ON) {
            debug.here();
            debug.out("bodyContent: " + this.bodyContent.getString());
        }

        // The body goes into the repeater item's content rather than straight to the page.
        // Returning SKIP_BODY means it is evaluated at most once per start tag.
        repeaterItem.addContent(this.bodyContent.getString());
        return SKIP_BODY;
    }

    /**
     * Clear out the values.
     */
    public void release() {
        super.release();
        this.value = null;
        this.defaultItem = false;
        this.repeaterItem = null;
    }

    /**
     * Prints the value, the resolved value and whether this is the default item.
     *
     * @return a string value of the innards of this choice.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(32);
        buf.append("value: " + this.value + "\n");
        buf.append("actualValue: " + this.actualValue + "\n");
        buf.append("default: " + this.defaultItem + "\n");
        return buf.toString();
    }

    /**
     * Delegate to RepeaterItem about the rendering state.
     * 
     * @return the current rendering state.
     */
    protected int getCurrentRenderState() {
        // The state is read from the parent, so all choices in one repeater item see the same
        // render state.
        return repeaterItem.getRenderState();
    }

    /**
     * The Choice has to be nested inside the RepeaterItem.
     * 
     * @return RepeaterItem.class
     */
    protected Class getValidContainerType() {
        return RepeaterItem.class;
    }

    /**
     * Grab the parent repeater item and set that.
     */
    protected void prepare() {
        // A parent that is not a RepeaterItem makes this cast throw ClassCastException.
        repeaterItem = (RepeaterItem) getParent();
    }
}
