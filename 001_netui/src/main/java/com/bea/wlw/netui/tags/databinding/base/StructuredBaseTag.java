package com.bea.wlw.netui.tags.databinding.base;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * This is the standard base class for the bui render tags.
 */
public abstract class StructuredBaseTag extends AbstractBaseTag
{
    // used for logging and debugging
    private static final Debug debug = Debug.getInstance(StructuredBaseTag.class);
    private static final Logger logger = Logger.getInstance(StructuredBaseTag.class);

    protected final static String EMPTY_STRING = "";

    /**
     * Created lazily by the first addContent call, so it stays null until content arrives. This
     * lets getContent tell "nothing added" (null) apart from added empty text.
     */
    private StringBuffer contentBuffer = null;

    /**
     * Adds some text contents to this BaseTag's functional body.
     * @param content the new body contents to add
     */
    public void addContent(String content)
    {
        if (contentBuffer == null)
            contentBuffer = new StringBuffer(512);

        contentBuffer.append(content);
    }

    /**
     * Gets any text contents written to the body of this BaseTag's functional
     * body.
     * 
     * @return the string content previously set or <b>null<b/> if none available
     */
    public String getContent()
    {
        // Returns null, not an empty string, when addContent was not called since the start tag or
        // the last release.
        return (contentBuffer != null) ? contentBuffer.toString() : null;
    }

    /**
     * Verifies the tag's structure and attributes and then renders the start tag
     * for the current render state.
     * 
     * @return the value returned by {@link #renderStartTag(int)} or SKIP_BODY if errors occurred
     */
    public int doStartTag() throws JspException
    {
        if (debug.ON) {
            debug.here();
        }

        // Content belongs to one use of the tag, so a reused handler starts with none.
        this.contentBuffer = null;

        // Default result for the early-exit paths; only a successful renderStartTag call replaces
        // it.
        int ret = SKIP_BODY;
        try {
            this.verifyStructure();
            
            if (debug.ON) {
                debug.out("verifyStructure: hasErrors=" + hasErrors());
            }

            // Structure is checked before prepare runs, so subclasses can rely on a valid parent
            // during prepare and verifyAttributes.
            if (hasErrors()) {
                this.reportErrors();
                // structural errors are always fatal because incorrect
                // structure will cause JSP parser problems.
                return SKIP_BODY;
            }

            // Runs before verifyAttributes so that problems found while building internal state
            // can be reported as attribute errors.
            this.prepare();

            this.verifyAttributes();
            if (debug.ON) {
                debug.out("verifyAttributes: hasErrors=" + hasErrors());
            }
            
            if (hasErrors()) {
                this.reportErrors();
                // Incorrect attributes are always fatal because this may cause
                // JSP parser problems.
                return SKIP_BODY;
            }
            
            // The render state is read only after both checks pass, and the result of
            // renderStartTag becomes the result of this method.
            int state = this.getCurrentRenderState();
            ret = renderStartTag(state);
        } catch (Exception e) {
            String logMsg = "An exception occurred when rendering the startTag of the tag \"" 
                + getTagName() + "\" because: " + e.getMessage();
            logger.warn(logMsg, e);

            String msg = Bundle.getString("Tags_StructuredBaseTag_startTagError",
                    new Object[]{getTagName(), e.getMessage()});

            // register the error with the form or page
            msg = registerTagError(msg);
            // A non-null result from registerTagError is thrown as the page error. A null result
            // means the error was registered, so it is reported inline and the body is skipped.
            if (msg != null) {
                throw new JspException(msg);
            }
            else {
                // if the registration of the error passed then get out
                this.reportErrors();
                // structural errors are always fatal because incorrect
                // structure will cause JSP parser problems.
                return SKIP_BODY;
            }
        }
        return ret;
    }

    /*
     * Performs per-render operations that need to happen before the 
     * attributes of this class are verified.  It is recommended that
     * subclasses prepare internal structures in this method and then
     * produce errors that indicate the validity of those structures in 
     * the verifyAttributes method.
     */
    protected void prepare()
    {
        // does nothing by default - subclasses MAY override
    }

    /* 
     * Performs per-render-pass checks on the attributes that affect rendering.
     * If there are errors based on the values of any of the attributes, 
     * they can be registered using the registerAttributeError protected methods.
     */
    protected void verifyAttributes() throws JspException
    {
        // does nothing by default - subclasses MAY override
    }

    public int doEndTag() throws JspException
    {
        // If the start tag recorded errors, nothing is rendered for the end tag and the rest of
        // the page still runs.
        if (hasErrors()) {
            return EVAL_PAGE;
        }

        int ret = EVAL_PAGE;
        try {
            int state = this.getCurrentRenderState();
            // Unlike doStartTag, every exception here becomes a JspException, whether or not the
            // error could be registered.
            ret = this.renderEndTag(state);
        }
        catch (Exception e) {
            e.printStackTrace();

            String msg = Bundle.getString("Tags_StructuredBaseTag_endTagError",
                    new Object[]{getTagName(), e.toString()});
            //We do this here, as unlike above, we take the same action
            //(displaying the error) regardless of whether the error was
            // registered or not
            throw new JspException(msg);
        }
        return ret;
    }
            
    /**
     * Gets the current render state.
     * @return the current render state
     */
    protected abstract int getCurrentRenderState();
    
    /**
     * Used to render the start tag of this tag for the given render state.
     * 
     * @return the value to return
     * @throws JspException if an error occurred processing tag
     */
    protected abstract int renderStartTag(int state) throws JspException;

    /**
     * Used to render the end tag of this tag for the given render state.
     * 
     * @return the value to return
     * @throws JspException if an error occurred processing tag
     */
    protected abstract int renderEndTag(int state) throws JspException;

    /**
     * Gets the type this tag's parent is checked against.
     * 
     * @return the container type the parent is checked against, or null if the
     * parent should not be checked
     */
    protected abstract Class getValidContainerType();

    /**
     * Clean up any shared variables for reuse
     */
    public void release()
    {
        super.release();
        // Drops any text from the previous use, so a reused instance starts with getContent
        // returning null.
        this.contentBuffer = null;
    }

    /**
     * This method is final, so subclasses shape the check only through getValidContainerType. A
     * null type turns the check off.
     */
    protected final void verifyStructure() throws JspException
    {
    	Tag parent = this.getParent();
        Class validContainer = this.getValidContainerType();
        
        if ((validContainer != null && parent == null) || 
                (validContainer != null && !validContainer.isAssignableFrom(parent.getClass())))
        {
        	String msg = Bundle.getString("Tags_StructuredBaseTag_invalidParent",
        			new Object[] {this.getClass().getName(), this.getValidContainerType().getName()});
            
            msg = registerTagError(msg);
            // A null result means the error was registered. doStartTag's hasErrors check then
            // reports it and skips the body.
            if (msg != null) {
                throw new JspException(msg);
            }
        }
    }
}
