package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.util.DefaultURLRewriter;
import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.ResponseUtils;

/**
 * Tag for rendering an HTML &lt;input type=image&gt; tag.
 * You can specify the alternate image to display when the user roll the mouse pointer over
 * the image.
 * 
 * <p><table border="1" cellspacing="0" cellpadding="3" width="100%"><tr><td
 * style="background-color:#E6E6E6;text-align:center;text-transform=uppercase" 
 * colspan="2">Tag Attribute Summary</td></tr><tr valign="top"  
 * style="background-color:#F2F2F2"><td style="text-align:center" nowrap="nowrap" 
 * width="50%">Type</td><td style="text-align:center;width:50%;">Name</td>
 * </tr><tr valign="top"><td>String</td><td>{@link #setPage align}</td></tr>
 * <tr valign="top"><td>String</td><td>{@link #setPage alt}</td></tr><tr valign="top">
 * <td>String</td><td>{@link #setPage height}</td></tr><tr valign="top"><td>String
 * </td><td>{@link #setPage hspace}</td></tr><tr valign="top"><td>String</td><td>
 * {@link #setPage page}</td></tr><tr valign="top"><td>String</td><td>
 * {@link #setPage rolloverImage}</td></tr><tr valign="top"><td>String
 * </td><td>{@link #setPage src}</td></tr><tr valign="top"><td>String
 * </td><td>{@link #setPage vspace}</td></tr><tr valign="top"><td>String
 * </td><td>{@link #setPage width}</td></tr></table>
 * 
 * @jpf:tag name="imgButton"
 * @netui:tag name="imgButton" description="Renders an HTML input tag of type image."
 */

/* 
	@todo, revisit - it may be worth creating a special invisible 
	text form field that would POST back the image (x,y) coordinate data.
	Currently, if divs or other non-input elements wish to post back X,Y
	coordinates they cannot.  Since this is really an INPUT tag only,
	then it is probably not relevent to worry about.
 */
public class ImageButton extends AbstractBaseTag 
{
  	// ========================================
	// Constants
	// ----------------------------------------
	//Private static variables
	private static final Debug debug = Debug.getInstance(ImageButton.class);
	private static final String defaultAction = "begin.do";

	// ========================================
	// Public Constants
	// ----------------------------------------
	public static final String ACTION_OVERRIDE = "actionOverride:";	
	
	// ========================================
	// Variables
	// ----------------------------------------
	//Protected variables
    protected String align = null;
	protected String page = null;
	protected String rolloverImage = null;
	protected String src = null;
	protected String value = null;
	
	//Private variables
	private boolean rolloverScriptInserted = false;	
	
	private String id = null;
	/**
	 * src() reads this evaluated value, never the raw src attribute.
	 */
	private String srcValue = null;
		
	// ========================================
	// Getter / Setter
	// ----------------------------------------
	public String getTagName() {
		return "ImageButton";
	}
	
	/**
     * <code>align</code> attribute is defined according to the HTML4.01
     * given at "http://www.w3.org/TR/1999/REC-html401-19991224"
     *
     * @return String
	 * @jpf:tag-attribute required="false" description="HTML4.01 align attribute"
     * @netui:attribute required="false" description="HTML4.01 align attribute"
    */    
    public String getAlign() {
        return align;
    }
	/**
     * <code>align</code> attribute is defined according to the HTML4.01
     * given at "http://www.w3.org/TR/1999/REC-html401-19991224"
     *
     */        
	public void setAlign(String align) {
		this.align = align;
	}
	/**
	 * @jpf:tag-attribute required="false" description="HTML4.01 alt attribute"
     * @netui:attribute required="false" description="HTML4.01 alt attribute"
     * @todo should there be alt text below a submit button?
	 */
	public String getAlt() {
		return getAttribute(0,"alt");
	}
	
	public void setAlt(String alt) {
		this.registerAttribute( 0, "alt", alt );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" description="HTML4.01 height attribute"
     * @netui:attribute required="false" description="HTML4.01 height attribute"
     */
	public String getHeight() {
		return getAttribute(0,"height");
	}	
	
	public void setHeight(String height) {
		this.registerAttribute( 0, "height", height );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" description="HTML4.01 hspace attribute"
     * @netui:attribute required="false" description="HTML4.01 hspace attribute"
     */
	public String getHspace() {
		return getAttribute(0, "hspace");
	}	

	public void setHspace(String hspace) {
		this.registerAttribute( 0, "hspace", hspace );
	}	
			
	/**
	 * @jpf:tag-attribute required="false" description=""
     * @netui:attribute required="false" description=""
	 */
	public String getId() {
		return id;
	}	
	
	public void setId(String id) {
		this.id = id;
	}	
	
	/**
	 * @jpf:tag-attribute required="false" description=""
	 * @netui:attribute required="false" description=""
	 * @todo This should really be something that produces a better URL auto-magically.  Like 
	 * URL resolution of images in <link:url> tags
	 */
	public String getPage() {
		return page;
	}	
	
	public void setPage(String page) { 
		this.page = page;
	}
	
	/**
     * @jpf:tag-attribute required="false" description="image url"
     * @netui:attribute required="false" description="image url"
     * @todo This should really produce a fully resolved URL to the image
     * so there can be presumably a mouse over effect
	 */
	public String getRolloverImage() {
		return rolloverImage;
	}
	
	public void setRolloverImage(String rolloverImage) {
		this.rolloverImage = rolloverImage;
	}
	
	/**
     * @jpf:tag-attribute required="false" description="a literal JSP source, an expression, or a URL"
     * @netui:attribute required="false" description="a literal JSP source, an expression, or a URL"
	 * @todo This should really produce a fully resolved URL to the image
	 */
	public String getSrc() {
		return src;
	}	
	
	public void setSrc(String src) {
		this.src = src;
		// An expression is evaluated when the attribute is set, not at render time. srcValue holds
		// the result as text, and a null result leaves no src attribute.
		if (containsExpression(src) ) {
			Object val = evaluateExpression(src, "url");
			if (val != null) {
				srcValue = val.toString();
			} else {
				srcValue = null;
			}
		} else {
			srcValue = src;
		}
	}
	
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return this.value;
	}
	/**
	 * @param value The value to set.
	 * @jpf:tag-attribute required="false" description="..."
	 * @netui:attribute required="false" description="..."
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
     * @jpf:tag-attribute required="false" description="HTML4.01 vspace attribute"
     * @netui:attribute required="false" description="HTML4.01 vspace attribute"
	 */
	public String getVspace() {
		return getAttribute(0, "vspace");
	}	
	
	public void setVspace(String vspace) {
		this.registerAttribute( 0, "vspace", vspace );
	}
	
	/**
     * @jpf:tag-attribute required="false" description="HTML4.01 width attribute"
     * @netui:attribute required="false" description="HTML4.01 width attribute"
     * @todo should there be a width tag?
	 */
	public String getWidth() {
		return getAttribute(0, "width");
	}	

	public void setWidth(String width) {
		this.registerAttribute( 0, "width", width );
	}	
		
	// ========================================
	// Public Methods
	// ----------------------------------------
	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// The swapImage script is written at most once per tag instance, and only when onmouseover
		// or onmouseout is not set. Only then does doEndTag emit a handler that calls swapImage.
		if (rolloverImage != null && !rolloverScriptInserted) {
			if (getOnMouseOver() == null || getOnMouseOut() == null) {
				insertRolloverScript();
	            rolloverScriptInserted = true;
			}
		}
		// The tag takes no body. All markup for the input is written in doEndTag.
		return SKIP_BODY;
	}

	/** (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		//Temp placeholder
		String tmp = null;	
		StringBuffer results = new StringBuffer(128);
		
		//start building the image structure
		results.append("<input type=\"image\"");
		// id is written first and filtered. It is kept outside the attribute groups.
		if (id != null) {
			results.append(" id=\"");
			results.append(ResponseUtils.filter(id));
			results.append("\"");
		}		
		// handle src
		tmp = src();
		// The src URL goes through the page flow resource handling first, then is filtered for the
		// attribute.
		if (tmp != null) {
			tmp = PageflowTagUtils.prepareResourceUrl(pageContext,tmp);
			results.append(" src=\"");
			results.append(ResponseUtils.filter(tmp));
			results.append("\"");
		}
		
		// align is kept in its own field rather than an attribute group. It is filtered and
		// written right after src.
		if (align != null) {
			results.append(" align=\"");
			results.append(ResponseUtils.filter(align));
			results.append("\"");
		}

		// value is filtered before being written, like id, src and align.
		if (value != null) {
			results.append(" value=\"");
			results.append(ResponseUtils.filter(value));
			results.append("\"");
		}
		
		// handle the common attributes
		results.append( this.renderAttributes(1) );		
		results.append( this.renderAttributes(0) );
		results.append( this.renderAttributes(2) );			
		
		if (rolloverImage != null) {
			// The field is replaced by the prepared URL, and the onMouseOver handler below uses
			// that value.
			rolloverImage = PageflowTagUtils.prepareResourceUrl(pageContext,rolloverImage);
		}		
		// The user's handlers are already written on this same input through attribute group 2. A
		// generated swap handler is added only where the page set none, so the element never
		// carries two handlers for one event. onMouseOut swaps back to the prepared src URL.
		if (getOnMouseOut() == null && rolloverImage != null && tmp != null) {
			results.append(" onMouseOut=\"swapImage(this,'");
			results.append(tmp);
			results.append("')\"");	
		}
		if (getOnMouseOver() == null && rolloverImage != null) {
			results.append(" onMouseOver=\"swapImage(this,'");
			results.append(rolloverImage);
			results.append("')\"");			
		}		
		
		results.append(">");
		
		write(results.toString());
		
		return EVAL_PAGE;		
	}
	
    // ========================================
	// Protected Methods
	// ----------------------------------------
	protected String src() throws JspException {
		// page takes precedence over src here. Unlike the image anchor, setting both is not an
		// error: srcValue is simply ignored and the page is resolved instead.
		if (page != null) {		
			HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
			ModuleConfig moduleConfig = (ModuleConfig)req.getAttribute(Globals.MODULE_KEY);
			
			if(moduleConfig == null){	
				return req.getContextPath() + page;	
			}else{
			    // For example, context "/app", module prefix "/mod" and page "/btn.gif" give
			    // "/app/mod/btn.gif". With no module in the request the prefix is left out.
			    return req.getContextPath() + moduleConfig.getPrefix() + page;
			}
			
		} else {
			if (srcValue != null) {
				return srcValue;
			} 
		}
		// Reached only when neither page nor src yields a value, so no src attribute is rendered
		// and onMouseOut has no image to restore.
		return null;
	}
	
	// ========================================
	// Private Methods
	// ----------------------------------------
	private void insertRolloverScript() throws JspException {
		// Written straight to the output from doStartTag, so the function definition always comes
		// before the input element whose handlers call it.
		StringBuffer script = new StringBuffer(128);
		script.append("\n\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
		script.append("<!--\n");
		script.append("function swapImage(control, image) {\n");
		script.append("\tcontrol.src = image;\n");
		script.append("}\n\n");
		script.append("//-->\n");
		script.append("</script>\n\n");
		    
		write(script.toString());	
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release() {
		// Clears all per-use state so a pooled instance starts its next use with no attributes
		// left from the previous one.
		super.release();
		align = null;
		page = null;
        rolloverImage = null;
        src = null;
		value = null;
        // Reset so that the next use of this instance writes the rollover script again.
        rolloverScriptInserted = false;
		id = null;
		srcValue = null;
	}
	
	//==========================================================
	// UniversalAttributes methods
	// --------------------------------
	/**
	 * @jpf:tag-attribute required="false" description="HTML4.01 tabindex attribute"
     * @netui:attribute required="false" description="HTML4.01 tabindex attribute"
     */
	public void setTabindex(String tabindex) {
		// Group 0 attributes are rendered on the input together with groups 1 and 2.
		this.registerAttribute( 0, "tabindex", tabindex );
	}
	
	public String getTabindex() {
		return this.getAttribute( 0, "tabindex" );
	}
	
	/**
     * @jpf:tag-attribute required="false" description="HTML4.01 style attribute"
     * @netui:attribute required="false" description="HTML4.01 style attribute"
	 */
	public void setStyle(String style) {
		this.registerAttribute( 1, "style", style);
	}
	
	public String getStyle() {
		return this.getAttribute( 1, "style" );
	}	
		
	/**
	 * @todo, rename to cssClass or styleId
     * @jpf:tag-attribute required="false" description="HTML4.01 class attribute"
     * @netui:attribute required="false" description="HTML4.01 class attribute"
	 */
	public void setStyleClass(String styleClass) {
		this.registerAttribute( 1, "class", styleClass);
	}
	
	public String getStyleClass() {
		return this.getAttribute( 1, "class" );
	}	
	
	// JavaScriptAttributes methods
	// ----------------------------------------
	/**
	 * get JavaScript attribute. Refer to <code>IJavaScriptAttributes</code>
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onclick attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onclick attribute"
     */	
	public String getOnClick() {
		return this.getAttribute( 2, "onclick" );
	}
	
	public void setOnClick(String onclick) {
		this.registerAttribute( 2, "onclick", onclick );
	}	

	public String getOnDblClick() {
		return this.getAttribute( 2, "ondblclick" );
	}
	
	public void setOnDblClick(String ondblclick) {
		this.registerAttribute( 2, "ondblclick", ondblclick );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onkeydown attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onkeydown attribute"
     */	
	public String getOnKeyDown() {
		return this.getAttribute( 2, "onkeydown" );
	}
	
	public void setOnKeyDown(String onkeydown) {
		this.registerAttribute( 2, "onkeydown", onkeydown );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onkeypress attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onkeypress attribute"
     */	
	public String getOnKeyPress() {
		return this.getAttribute( 2, "onkeypress" );
	}
	
	public void setOnKeyPress(String onkeypress) {
		this.registerAttribute( 2, "onkeypress", onkeypress );	
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onkeyup attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onkeyup attribute"
     */	
	public String getOnKeyUp() {
		return this.getAttribute( 2, "onkeyup" );
	}
	
	public void setOnKeyUp(String onkeyup) {
		this.registerAttribute( 2, "onkeyup", onkeyup );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmousedown attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmousedown attribute"
     */	
	public String getOnMouseDown() {
		return this.getAttribute( 2, "onmousedown" );
	}
	
	public void setOnMouseDown(String onmousedown) {
		this.registerAttribute( 2, "onmousedown", onmousedown );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmousemove attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmousemove attribute"
     */	
	public String getOnMouseMove() {
		return this.getAttribute( 2, "onmousemove" );
	}
	
	public void setOnMouseMove(String onmousemove) {
		this.registerAttribute( 2, "onmousemove", onmousemove );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmouseout attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmouseout attribute"
     */	
	public String getOnMouseOut() {
		return this.getAttribute( 2, "onmouseout" );
	}
	
	public void setOnMouseOut(String onmouseout) {
		this.registerAttribute( 2, "onmouseout", onmouseout );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmouseover attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmouseover attribute"
     */	
	public String getOnMouseOver() {
		return this.getAttribute( 2, "onmouseover" );
	}
	
	public void setOnMouseOver(String onmouseover) {
		this.registerAttribute( 2, "onmouseover", onmouseover );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmouseup attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onmouseup attribute"
     */	
	public String getOnMouseUp() {
		return this.getAttribute( 2, "onmouseup" );
	}
	
	public void setOnMouseUp(String onmouseup) {
		this.registerAttribute( 2, "onmouseup", onmouseup );
	}	

	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onblur attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onblur attribute"
     */	
	public String getOnBlur() {
		return this.getAttribute( 2, "onblur" );
	}
	
	public void setOnBlur(String onblur) {
		this.registerAttribute( 2, "onblur", onblur );
	}	
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onfocus attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onfocus attribute"
     */	
	public String getOnFocus() {
		return this.getAttribute( 2, "onfocus" );
	}
	
	public void setOnFocus(String onblur) {
		this.registerAttribute( 2, "onfocus", onblur );
	}	

	public String getOnChange() {
		return this.getAttribute( 2, "onchange" );
	}
	
	public void setOnChange(String onchange) {
		this.registerAttribute( 2, "onchange", onchange );
	}		
	
	/**
	 * @jpf:tag-attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onselect attribute"
     * @netui:attribute required="false" deferredValue="true" deferredValueType="java.lang.String" description="HTML4.01 onselect attribute"
     */	
	public String getOnSelect() {
		return this.getAttribute( 2, "onselect" );
	}
	
	public void setOnSelect(String onselect) {
		this.registerAttribute( 2, "onselect", onselect );
	}			
	
	// ========================================
	// Inner Classes
	// ----------------------------------------
	private class ActionOverrideURLRewriter extends DefaultURLRewriter {
		/**
		 * Returns the action with the "actionOverride:" prefix in place of an action path. For
		 * example, "save" gives "actionOverride:save".
		 */
		public String createActionPath(PageContext pageContext, String action) {
			action = ACTION_OVERRIDE + action;
			return action;
		}
	}	
}
