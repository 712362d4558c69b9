package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.DataSourceTag;

import javax.servlet.jsp.JspException;

/**
 * An input field of type "file".
 *
 * A file upload field allows the user to upload a file to the
 * server when the form is submitted. It allows for the specification
 * of the "accept" attribute. 
 *
 * 
 * @jpf:tag name="FileUpload"
 * @jsptagref.tagdescription An input field of type "file".
 * @jsptagref.tagdescription A file upload field allows the user to upload a file to the
 * server when the form is submitted. It allows for the specification
 * of the "accept" attribute.
 */
public class FileUpload extends DataSourceTag {

    /**
     * Tag name returned as this tag's identifier to the base class.
     */
    public String getTagName() {
        return "FileUpload";
    }

    /**
     * Reset by release() so a reused instance starts with no accept, size or tagId and readonly
     * false.
     */
    private String  accept;     
    private boolean readonly;   
    private String  size;       
    private String  tagId = null;
    /**
     * Return the accept property of this file upload tag.
     * 
     */
    public String getAccept() {
        return (this.accept);
    }

    /**
     * Set the accept property of this file upload tag.
     *
     * @param accept The new accept
     * @jpf:tag-attribute  
     *   description="List of content types to accept for upload
     *     (comma-delimited)"
     *   rtexprvalue="false"
     */
    public void setAccept(String accept) {
        this.accept = accept;
    }

    /**
     * @return Whether the file field should be read-only.
     */
    public boolean getReadonly() {
        return readonly;
    }

    /**
     * Set whether the file field should be read-only.
     *
     * @param readonly The new read-only value
     * @jpf:tag-attribute  
     *   description="File input field should be read-only"
     *   rtexprvalue="false"
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * @return The size of the file field, in characters.
     */
    public String getSize() {
        return (this.size);
    }

    /**
     * Set the size of the file field.
     *
     * @param size The new size
     * @jpf:tag-attribute  
     *   description="Size of the field (chars)"
     *   rtexprvalue="false"
     */
    public void setSize(String size) {
        this.size = size;
    }
    
    public String getTagId() {
        return tagId;
    }
    
    /**
     * @jpf:tag-attribute description="name used to identify the html element"
     *  rtexprvalue="true"
     */
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * The body is captured into a buffer and is not written out. All output comes from doEndTag.
     */
    public int doStartTag() throws JspException {
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Render the file field input element.
     */
    public int doEndTag() throws JspException {

        // Were any errors found in config time?
        if (this.hasErrors()) {
            // Errors registered before rendering are reported in place of the input element. The
            // rest of the page still runs.
            this.reportErrors();
            return EVAL_PAGE;
        }
        
        StringBuffer results = new StringBuffer("<input type=\"file\"");

        //property
        if (this.getDataSource() != null) {
            // name
            results.append(" name=\"");
            // The field name comes from the data source through doNaming. Naming can register
            // errors, which is why the check below follows it.
            results.append(this.doNaming());
            results.append("\"");

            // The partly built element is dropped and only the errors are written, so no
            // half-rendered input reaches the page.
            if (this.hasErrors()) {
                this.reportErrors();
                return EVAL_PAGE;
            }
        }

        // size
        if (size != null) {
            // Written as given with no numeric check, so a size of "20" becomes size="20".
            results.append(" size=\"");
            results.append(size);
            results.append("\"");
        }

        // accept
        if (accept != null) {
            results.append(" accept=\"");
            results.append(accept);
            results.append("\"");
        }

        // readonly
        if (readonly) {
            // Only a true value is rendered. False omits the attribute instead of writing
            // readonly="false".
            results.append(" readonly=\"true\"");
        }

        // The tagId is registered even without a data source. doNaming is then called for the
        // mapped name.
        if ( getTagId() != null ) {
            Form parentForm = getNearestForm();
            if ( parentForm != null )
            {
                // This lets the enclosing Form resolve its focus attribute. A nested tag ends
                // before its form, so the entry exists when Form.doEndTag reads the map.
                parentForm.addTagID( tagId, doNaming() );
            }
            
            addHtmlTagId( tagId, doNaming() );
        }
        
        // Style attributes
        results.append(renderAttributes(0));
        results.append(renderAttributes(1));

        // Special Events
        results.append(renderAttributes(2));
        // Style attributes (group 1) come before event handlers (group 2). The element is
        // self-closed because it has no body output.
        results.append("/>");

        this.write(results.toString());
        return EVAL_PAGE;
    }

    /**
     * Release all allocated resources.
     */
    public void release() {
        // Every field set by attributes goes back to its default, so a pooled instance does not
        // carry values into its next use.
        super.release();
        accept   = null;
        readonly = false;
        size     = null;
        tagId = null;
    }
    
    /**
     * Tabindex is stored in attribute group 0. Style and class use group 1, event scripts group 2.
     */
    public void setTabindex(String tabindex) {
        this.registerAttribute(0, "tabindex", tabindex);
    }
    public String getTabindex() {
        return this.getAttribute(0,"tabindex");
    }
    public void setStyle(String style) {
        this.registerAttribute(1, "style", style);
    }
    
    public String getStyle() {
        return this.getAttribute(1,"style");
    }
    
    public void setStyleClass(String styleClass) {
        this.registerAttribute(1, "class", styleClass);
    }
    public String getStyleClass() {
        return this.getAttribute(1,"class");
    }
    // +------------------------------------------------------------------+
    //       Special Events
    // +------------------------------------------------------------------+
    public String getOnClick() {
        return this.getAttribute(2,"onclick");
    }
    public void setOnClick(String onclick) {
        this.registerAttribute(2, "onclick", onclick);
    }
    public String getOnDblClick() {
        return this.getAttribute(2,"ondblclick");
    }
    public void setOnDblClick(String ondblclick) {
        this.registerAttribute(2, "ondblclick", ondblclick);
    }
    public String getOnKeyDown() {
        return this.getAttribute(2,"onkeydown");
    }
    public void setOnKeyDown(String onkeydown) {
        this.registerAttribute(2, "onkeydown", onkeydown);
    }
    public String getOnKeyPress() {
        return this.getAttribute(2,"onkeypress");
    }
    public void setOnKeyPress(String onkeypress) {
        this.registerAttribute(2, "onkeypress", onkeypress);
    }
    public String getOnKeyUp() {
        return this.getAttribute(2,"onkeyup");
    }
    public void setOnKeyUp(String onkeyup) {
        this.registerAttribute(2, "onkeyup", onkeyup);
    }
    public String getOnMouseDown() {
        return this.getAttribute(2,"onmousedown");
    }
    public void setOnMouseDown(String onmousedown) {
        this.registerAttribute(2, "onmousedown", onmousedown);
    }
    public String getOnMouseMove() {
        return this.getAttribute(2,"onmousemove");
    }
    public void setOnMouseMove(String onmousemove) {
        this.registerAttribute(2, "onmousemove", onmousemove);
    }
    public String getOnMouseOut() {
        return this.getAttribute(2,"onmouseout");
    }
    public void setOnMouseOut(String onmouseout) {
        this.registerAttribute(2, "onmouseout", onmouseout);
    }
    public String getOnMouseOver() {
        return this.getAttribute(2,"onmouseover");
    }
    public void setOnMouseOver(String onmouseover) {
        this.registerAttribute(2, "onmouseover", onmouseover);
    }
    public String getOnMouseUp() {
        return this.getAttribute(2,"onmouseup");
    }
    public void setOnMouseUp(String onmouseup) {
        this.registerAttribute(2, "onmouseup", onmouseup);
    }
    public String getOnBlur() {
        return this.getAttribute(2,"onblur");
    }
    
    public void setOnBlur(String onblur) {
        this.registerAttribute(2, "onblur", onblur);
    }
    
    public String getOnFocus() {
        return this.getAttribute(2,"onfocus");
    }
    
    public void setOnFocus(String onblur) {
        this.registerAttribute(2, "onfocus", onblur);
    }
    
    public String getOnChange() {
        return this.getAttribute(2,"onchange");
    }
    
    public void setOnChange(String onchange) {
        this.registerAttribute(2, "onchange", onchange);
    }
    
    public String getOnSelect() {
        return this.getAttribute(2,"onselect");
    }
    
    public void setOnSelect(String onselect) {
        this.registerAttribute(2, "onselect", onselect);
    }
    
}
