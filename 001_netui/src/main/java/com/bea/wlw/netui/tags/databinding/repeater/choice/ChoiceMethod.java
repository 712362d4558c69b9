package com.bea.wlw.netui.tags.databinding.repeater.choice;

import com.bea.wlw.netui.tags.databinding.invoke.CallMethod;
import com.bea.wlw.netui.tags.databinding.invoke.ObjectNotFoundException;
import com.bea.wlw.netui.tags.databinding.repeater.RepeaterItem;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;

/**
 * In a repeater item, the choice method is used to call a method on an object.
 * The return value is set as the choice value of the RepeaterItem, which the
 * Choice tags inside are compared against.
 */
public class ChoiceMethod
        extends CallMethod {
    private static final Debug debug = Debug.getInstance(ChoiceMethod.class);

    private String object = null;

    private RepeaterItem repeaterItem = null;

    /**
     * Returns the name of this Tag.
     * 
     * @return The name of the tag.
     */
    public String getTagName() {
        return "ChoiceMethod";
    }

    /**
     * Sets the object on which the method is called.
     * 
     * @param object The object, which can be a binding expression.
     */
    public void setObject(String object) {
        this.object = object;
    }

    /**
     * Returns the value of the attribute, not evaluated.
     * 
     * @return the set attribute. This can include binding expressions.
     */
    public String getObject() {
        return this.object;
    }

    /**
     * Clean up after thy self.
     */
    public void release() {
        super.release();
        this.object = null;
        this.repeaterItem = null;
    }

    /**
     * Registers this tag with the parent RepeaterItem.
     * 
     * @throws JspException
     * @return EVAL_BODY_TAG, or SKIP_BODY when the parent is not a RepeaterItem and errors are reported
     */
    public int doStartTag()
            throws JspException {
        if (! (getParent() instanceof RepeaterItem)) {
            String msg = Bundle.getErrorString("Tags_ChoiceMethod_invalidParent");
            // A null return means the error is reported through the repeater item and the body is
            // skipped. A non-null message is thrown instead.
            msg = registerTagError(msg);
            if (msg == null) {
                reportErrors();
                return SKIP_BODY;
            }
            else {
                throw new JspException(msg);
            }
        }
        else {
            repeaterItem = (RepeaterItem) getParent();
            // Registration ties this tag to the repeater item that will receive the choice value.
            repeaterItem.registerChildTag(this);
        }
        return EVAL_BODY_TAG;
    }

    /**
     * Calls the method only while the repeater item is in render state 1.
     *
     * @throws JspException
     * @return the result of the superclass, or EVAL_PAGE
     */
    public int doEndTag()
            throws JspException {
        // Once errors are recorded, the method is not called and the rest of the page still
        // renders.
        if (hasErrors()) {
            return EVAL_PAGE;
        }

        // The method is called only in the CHOOSE state. Choice tags compare only in the RENDER
        // state, so the choice value is already set when they run. In any other state the call is
        // skipped.
        if (repeaterItem.getRenderState() == RepeaterItem.CHOOSE) {
            return super.doEndTag();
        }
        else {
            return EVAL_PAGE;
        }
    }

    /**
     * Resolves binding expression sent to object.
     * 
     * @return the resolved object
     * @throws ObjectNotFoundException
     */
    protected Object resolveObject()
            throws ObjectNotFoundException {
        return evaluateExpression(getObject(), "object");
    }

    /**
     * Sets the result as the choice value of the repeater item.
     * 
     * @param result the return value of the method
     */
    protected void handleReturnValue(Object result) {
        // The result is stored as returned, including null, and becomes the value each Choice's
        // resolved value is compared with.
        this.repeaterItem.setChoiceValue(result);
    }

    /**
     * @return the object attribute
     */
    protected String getObjectName() {
        // This returns the unevaluated attribute text, not the resolved object.
        return this.getObject();
    }

    /**
     * Report the errors collected up to the repeater item and stop rendering.
     *
     * @throws JspException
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
}
