/*
 * Renders a link that wraps an image, with an optional mouse-over image swap and an optional
 * form-submit script. Setters store some values in fields and others in three attribute slots
 * through registerAttribute: slot 0 is rendered only on the img element, slot 1 on both the a and
 * img elements, and slot 2 only on the a element. doStartTag may write the swapImage script and
 * asks for the body to be buffered, and doAfterBody keeps the trimmed body in text. doEndTag
 * checks that exactly one URL source is set, builds the href, appends the img markup and any form
 * script, and writes it all in one call. release clears every field so a pooled instance can be
 * reused.
 */
package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.PageFlowUtils;
import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.pageflow.util.URLRewriter;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

import org.apache.struts.Globals;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Tag for rendering an HTML &lt;a&gt; tag around an HTML &lt;img&gt; tag.
 * The calculation of the URL for the anchor is the same as it is for {@link Anchor}.
 * You can specify the alternate image to display when the user rolls the mouse pointer over
 * the image.
 * <p/>
 * <table border="1" cellspacing="0" cellpadding="3" width="100%">
 * <tr>
 * <td style="background-color:#E6E6E6;text-align:center;text-transform=uppercase"
 * colspan="2">Tag Attribute Summary</td>
 * </tr>
 * <tr valign="top" style="background-color:#F2F2F2">
 * <td style="text-align:center" nowrap="nowrap" width="50%">Type</td>
 * <td style="text-align:center;width:50%;">Name</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage align}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage alt}</td>
 * </tr>
 * <tr valign="top">
 * <td>Integer</td>
 * <td>{@link #setPage border}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage height}</td>
 * </tr>
 * <tr valign="top">
 * <td>Integer</td>
 * <td>{@link #setPage hspace}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link boolean}</td>
 * <td>{@link #setPage ismap}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage lowsrc}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage rolloverImage}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage src}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage usemap}</td>
 * </tr>
 * <tr valign="top">
 * <td>Integer</td>
 * <td>{@link #setPage vspace}</td>
 * </tr>
 * <tr valign="top">
 * <td>{@link String}</td>
 * <td>{@link #setPage width}</td>
 * </tr>
 * </table>
 */
public class ImageAnchor extends Anchor {
	// ========================================
	// Constants
	// ----------------------------------------
	// Private Static Variables
	private static final Debug debug = Debug.getInstance(ImageAnchor.class);

	// ========================================
	// Variables
	// ----------------------------------------
	// Protected Variables
	protected String lowsrc = null;
	/**
	 * Serves two roles: doEndTag counts it as a URL source and passes it to calculateURL, and
	 * src() builds the image path from it. Setting both page and src makes src() throw.
	 */
	protected String page = null;
	protected String rolloverImage = null;
	protected String src = null;

	// Private Variables
	private boolean rolloverScriptInserted;
	/**
	 * Resolved form of src, filled in by setSrc: the evaluated value when src holds an expression,
	 * otherwise src itself.
	 */
	private String srcValue = null;
	
	/**
	 * Kept in a field, not a slot, so doEndTag writes it, filtered, only on the a element.
	 */
	private String id;
	private Map      params;
	
	// ========================================
	// Public Methods
	// ----------------------------------------
	// Getter / Setter
	public String getTagName() {
		return "ImageAnchor";
	}

	public String getAlign() {
		// Slot 0 is rendered by renderAttributes(0) inside the img tag, so align and the other
		// slot 0 values apply to the image, not the link.
		return getAttribute(0, "align");
	}	
	
	public void setAlign(String align) {
		registerAttribute(0, "align", align);
	}	
	
	public String getAlt() {
		return getAttribute(0, "alt");
	}
	
	public void setAlt(String alt) {
		registerAttribute(0, "alt", alt);
	}	
	
	public String getBorder() {
		return getAttribute(0, "border");
	}
	
	public void setBorder(String border) {
		registerAttribute(0, "border", border);
	}	
	
	public String getHeight() {
		return getAttribute(0, "height");
	}	
	
	public void setHeight(String height) {
		registerAttribute(0, "height", height);
	}	
	
	public String getHspace() {
		return getAttribute(0, "hspace");
	}	

	public void setHspace(String hspace) {
		registerAttribute(0, "hspace", hspace);
	}	
		
	public String getId() {
		return id;
	}	
	
	public void setId(String id) {
		this.id = id;
	}	
	
	public String getIsmap() {
		return getAttribute(0, "ismap");
	}
	
	public void setIsmap(String ismap) {
		registerAttribute(0, "ismap", ismap);
	}
	
	public String getLowsrc() {
		return lowsrc;
	}
	
	public void setLowsrc(String lowsrc) {
		this.lowsrc = lowsrc;
	}	

	public String getPage() {
		return page;
	}	
	
	public void setPage(String page) { 
		this.page = page;
	}
	
	public String getRolloverImage() {
		return rolloverImage;
	}
	
	public void setRolloverImage(String rolloverImage) {
		this.rolloverImage = rolloverImage;
	}
	
	public String getSrc() {
		return src;
	}	
	
	public void setSrc(String src) {
		this.src = src;
	 	// The expression is evaluated when the attribute is set, not at render time. If it
	 	// evaluates to null, srcValue becomes null, src() then returns null, and the img is
	 	// rendered with no src attribute.
	 	if (containsExpression(src) ) {
			Object val = evaluateExpression(src, "src");
			if (val != null) {
				srcValue = val.toString();
			} else {
				srcValue = null;
			}
		} else {
			srcValue = src;
		}
	}
	
	public String getUsemap() {
		return getAttribute(0, "usemap");
	}

	public void setUsemap(String usemap) {
		registerAttribute(0, "usemap", usemap);
	}		
	
	public String getVspace() {
		return getAttribute(0, "vspace");
	}	
	
	public void setVspace(String vspace) {
		registerAttribute(0, "vspace", vspace);
	}
	
	public String getWidth() {
		return getAttribute(0, "width");
	}	

	public void setWidth(String width) {
		registerAttribute(0, "width", width);
	}
		
	public int doStartTag() throws JspException {
		// doAfterBody sets text only for a non-empty body, so clearing it here keeps a body from
		// an earlier use of this instance from carrying over.
		text = null;
		// The swapImage script is written at most once per instance, and only when onmouseover or
		// onmouseout is not set, because only then does doEndTag emit a handler that calls it.
		if (rolloverImage != null && !rolloverScriptInserted) {
			if (getOnMouseOver() == null || getOnMouseOut() == null) {
				insertRolloverScript();
	            rolloverScriptInserted = true;
			}
		}
		// Buffering puts the body into bodyContent so that doAfterBody can read it.
		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspException {
		if (bodyContent != null) {
			// After trimming, a body of only whitespace has length 0, so text stays null.
			String value = bodyContent.getString().trim();
			if (value.length() > 0) {
			  text = value;
			}
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
        String formAction = null;
		String formName = null;
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		// Check if we have exactly one specified forward, href, or action attribute.
		int count = 0;
		// Read once and reused for the URL-source count, the onClick handler and the submit
		// script.
		formAction = getFormAction();

		if (forward != null ) count++;
		if (href != null ) count++;
        if (action != null ) count++;
		if (page != null ) count++;
		if (linkName != null) count++;
		// A form submit counts as a URL source only when nothing else is set. For example, with
		// href set and formSubmit true, count is already 1, this line is skipped, and the total
		// stays 1, which passes the check.
		if ((formSubmit) && (formAction != null) && (count == 0)) count++;
		
		// An exception is thrown only when registerTagError returns a non-null message. Otherwise
		// building continues, and the hasErrors check before the img stops the output.
		if ((count == 0) || (count > 1)) {
			String allValue = "forward, href, action, page, linkName"; // !!!!! keep this in sysnch with the
			// Bundle property
			String message =
				Bundle.getString("Tags_Anchor_InvalidAnchorURI", new Object[] { allValue });
			message = registerTagError(message);
			if (message != null) {
				throw new JspException(message);
			}
		}
		
		// href was given but hrefValue is null, so there is no usable link value.
		if (href != null && hrefValue == null) {
			String message =
				Bundle.getString("Tags_Anchor_InvalidHrefExpression");
			message = registerTagError(message);
			if (message != null) {
				throw new JspException(message);
			}
		}	
		
		// if we evaluated an expression on href, we must take that value
		String internalHref = hrefValue; 
		String internalForward = forward;		
				
		// process the action, forward, page, or href into a URL.
		StringBuffer results = new StringBuffer(128);
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// Set for absolute hrefs so that calculateURL and the secure check are skipped for them.
		boolean absoluteAnchorUrl=false;
		results.append("<a");
		// check if we have to render the id attribute
		if (id != null){
			results.append(" id=\"");
			results.append(ResponseUtils.filter(id));
			results.append("\"");
		} 
		// In-page link branch: a missing leading # is added, so "top" becomes href="#top". This
		// branch closes the a tag itself and writes no target, onClick, slot 1 or slot 2
		// attributes.
		if(linkName != null){
			results.append(" href=\"");
			
			if (!linkName.startsWith("#")) results.append("#");
			results.append(linkName);
			results.append("\">");

		}else{
			results.append(" href=\"");
			// Starts as unsecure and switches to secure only when URLRewriterService.needsSecure
			// says the target needs it.
			String type = URLRewriter.ACTION_UNSECURE;
			if (action != null) {
				
				
				      // When the action is not recognized, an error is registered and internalHref
				      // keeps its earlier value.
				      boolean isAction = PageflowTagUtils.isAction(
                        request, response, pageContext.getServletContext(), action);

                
                if ( isAction ) {

					String actionUrl = PageflowTagUtils.getActionPath(pageContext,action);
					if (URLRewriterService.needsSecure(pageContext.getRequest(),
							pageContext.getServletContext(),
							actionUrl, false)) {
						type = URLRewriter.ACTION_SECURE;
					}
					internalHref = PageflowTagUtils.createActionURL(pageContext,action);
				} else {
					String message = Bundle.getString("Tags_BadAction", action);
					message = registerTagError(message);
					if (message != null) {
						throw new JspException(message);
					}
				}
			} 
			else if (forward != null) {
			    
                
                internalForward = forward;
                

			} else if (href != null) {
				internalHref = hrefValue; 
				if(PageFlowUtils.isAbsoluteURI(internalHref)){
					absoluteAnchorUrl = true;
				} else if (!internalHref.startsWith("/")) {
					// A relative href is resolved against the directory of the current request.
					// For example, request "/app/dir/page.jsp" with href "next.jsp" gives
					// "/app/dir/" plus "next.jsp", which is "/app/dir/next.jsp".
					String reqUri = request.getRequestURI();
					String path = reqUri.substring(0, reqUri.lastIndexOf("/") + 1);
					internalHref = path + internalHref;
				}
				if (!absoluteAnchorUrl && URLRewriterService.needsSecure(pageContext.getRequest(),
						pageContext.getServletContext(),
						internalHref, true)) {
					type = URLRewriter.ACTION_SECURE;
				}
			}
			// Only this path goes through URLRewriterService.rewriteURL. A forward or page without
			// an internalHref is written straight from calculateURL.
			if (internalHref != null) {
				if (!absoluteAnchorUrl)	
					internalHref = calculateURL(internalForward, internalHref, page, location);
				        
				internalHref = URLRewriterService.rewriteURL(pageContext.getServletContext(),
						pageContext.getRequest(), pageContext.getResponse(), internalHref, type);
				

				results.append(internalHref);  
			} else if (internalForward != null || page != null) {
				results.append(calculateURL(internalForward, internalHref, page, location));
			}
			results.append("\"");
			
			if (target != null) {
				results.append(" target=\"");
				results.append(target);
				results.append("\"");
			}			
			// Added only when no onclick was set. The function name is built from the form name,
			// the action and the stripped form action, and it must match the name written in the
			// script further down.
			if (getOnClick() == null && formSubmit && formAction != null) {
				results.append(" onClick=\"submit");
				results.append(this.getFormName());
				if (action != null) {
					results.append(action);
				}
				results.append(stripSlashes(this.getFormAction()));
				results.append("Form();return false;\"");
			}					
			// Slot 1 (style, class) and slot 2 (event handlers) values go on the a element.
			results.append( this.renderAttributes(1) );
			results.append( this.renderAttributes(2) );					
			results.append(">");
		}

		/*
		 * If we have a problem, we just skip rendering the image.
		 */
		if (hasErrors()) {
			// Returns before write is called, so the link markup built so far in results is
			// discarded and only the errors are reported.
			reportErrors();
			return EVAL_PAGE;
		}
		results.append("<img");
		// add all the attribute values specific for the image
		results.append( this.renderAttributes(0) );	
		// handle src
		String tmp = src();
		// url returns a string with the same content, and a null input gives null.
		tmp = url(tmp);
		if (tmp != null) {
			tmp = PageflowTagUtils.prepareResourceUrl(pageContext,tmp);
			results.append(" src=\"");
			results.append(ResponseUtils.filter(tmp));
			results.append("\"");
		}
						
		// handle lowsrc
		String lowsrcurl = url(lowsrc);
		if (lowsrcurl != null) {
			lowsrcurl = PageflowTagUtils.prepareResourceUrl(pageContext, lowsrcurl);
			results.append(" lowsrc=\"");
			results.append(ResponseUtils.filter(lowsrcurl));
			results.append("\"");			
		}
			
		// handle the common attributes
		results.append( this.renderAttributes(1) );	
					
		if (rolloverImage != null) {
			// The field is replaced with the prepared URL before both handlers are built.
			rolloverImage = PageflowTagUtils.prepareResourceUrl(pageContext,rolloverImage);
		}
		// Each generated handler calls swapImage, which doStartTag wrote when this tag's mouse
		// handlers were not both set. onMouseOut restores the normal image, and onMouseOver shows
		// the rollover image.
		if (rolloverImage != null && getOnMouseOut() == null) {
			results.append(" onMouseOut=\"swapImage(this,'");			
			results.append(response.encodeURL(tmp));
			results.append("')\"");	
		}
		if (rolloverImage != null && getOnMouseOver() == null) {
			results.append(" onMouseOver=\"swapImage(this,'");
			results.append(response.encodeURL(url(rolloverImage)));
			results.append("')\"");			
		}
		results.append("/>");		
		results.append("</a>");
		
		
		

		// The emitted function loops over the page's forms, finds the one whose action equals
		// getFormActionURL, sets its method to POST, points its action at internalHref and submits
		// it.
		if (formSubmit && formAction != null) {
			formName = this.getFormName();
			String formActionURL = this.getFormActionURL();
			results.append("\n\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
			results.append("function submit");
			results.append(formName);
			if (action != null) {
				results.append(action);
			}
			results.append(stripSlashes(formAction));
			results.append("Form() {\n");
			results.append("\tfor(var i=0; i<document.forms.length; i++) {\n");
			results.append("\t\tif (document.forms[i].action == \"");
			results.append(formActionURL);
			results.append("\") {\n");
			results.append("\t\t\tdocument.forms[i].method=\"POST\";\n");
			
			results.append("\t\t\tdocument.forms[i].action=\"");
			results.append(internalHref);
			results.append("\";\n");
			
			results.append("\t\t\tdocument.forms[i].submit();\n");
			results.append("\t\t}\n");
			results.append("\t}\n");
			results.append("}\n");
			results.append("</script>\n\n");
		}		
		
		// Everything after the script from doStartTag is written in this one call.
		write(results.toString());

		return EVAL_PAGE;
	}
	
	public void release() {
		// Each field is cleared, and rolloverScriptInserted is reset so a reused instance writes
		// the swapImage script again.
		super.release();
		lowsrc = null;
		page = null;
		rolloverImage = null;
		src = null;
		rolloverScriptInserted = false;
		srcValue = null;
		id = null;
		params = null;
	}
	
	// ========================================
	// Protected Methods
	// ----------------------------------------

	/* this method find out the full URL of given attribute page */
	protected String src() throws JspException {
	    // page takes precedence over src and is joined to the context path and, when a module
	    // config is present, the module prefix. For example, "/app" plus "/admin" plus
	    // "/img/a.gif" gives "/app/admin/img/a.gif". A page together with a non-null srcValue
	    // saves a JspException into the page context and throws it.
	    if (page != null) {
	    	
	    	 if (srcValue != null) {
	                JspException e = new JspException("imgTag.src");
	                RequestUtils.saveException(pageContext, e);
	                throw e;
	    	 }
	    	
	        ModuleConfig moduleConfig = (ModuleConfig)pageContext.getRequest().getAttribute(Globals.MODULE_KEY);
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
	        if (moduleConfig == null) {
	            return request.getContextPath() + page;
	        } else {
	            return request.getContextPath() + moduleConfig.getPrefix() + page;
	        }
	    } else {
	    	return srcValue;
	    }
	}
	
	protected String url(String url) throws JspException {
	    // A null input is returned as is, so a missing lowsrc or src adds no attribute.
	    if (url == null) {
	    	return url;
	    }
	    StringBuffer src = new StringBuffer(url);
	    return src.toString();
	}
	
	// ========================================
	// Private Methods
	// ----------------------------------------
	
	private void insertRolloverScript() throws JspException {
		// Called from doStartTag, so the script is written ahead of the link markup that doEndTag
		// writes.
		StringBuffer script = new StringBuffer();
		script.append("\n\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
		script.append("<!--\n");
		script.append("function swapImage(control, image) {\n");
		script.append("\tcontrol.src = image;\n");
		script.append("}\n\n");
		script.append("//-->\n");
		script.append("</script>\n\n");
			
		write(script.toString());
	}
	
	//==========================================================
	// UniversalAttributes methods
	// --------------------------------

	public void setTabindex(String tabindex) {
		// Slot 0, so tabindex is rendered on the img element.
		this.registerAttribute( 0, "tabindex", tabindex );
	}
	
	public String getTabindex() {
		return this.getAttribute( 0, "tabindex" );
	}
	
	public void setStyle(String style) {
		// Slot 1, so style and class are rendered on both the a and img elements.
		this.registerAttribute( 1, "style", style);
	}
	
	public String getStyle() {
		return this.getAttribute( 1, "style" );
	}	
		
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
	 */	
	public String getOnClick() {
		// Slot 2 handlers are rendered on the a element. doEndTag also checks this one and adds
		// its own form-submit onClick only when it is null.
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
	
	public String getOnKeyDown() {
		return this.getAttribute( 2, "onkeydown" );
	}
	
	public void setOnKeyDown(String onkeydown) {
		this.registerAttribute( 2, "onkeydown", onkeydown );
	}	
	
	public String getOnKeyPress() {
		return this.getAttribute( 2, "onkeypress" );
	}
	
	public void setOnKeyPress(String onkeypress) {
		this.registerAttribute( 2, "onkeypress", onkeypress );	
	}	
	
	public String getOnKeyUp() {
		return this.getAttribute( 2, "onkeyup" );
	}
	
	public void setOnKeyUp(String onkeyup) {
		this.registerAttribute( 2, "onkeyup", onkeyup );
	}	
	
	public String getOnMouseDown() {
		return this.getAttribute( 2, "onmousedown" );
	}
	
	public void setOnMouseDown(String onmousedown) {
		this.registerAttribute( 2, "onmousedown", onmousedown );
	}	
	
	public String getOnMouseMove() {
		return this.getAttribute( 2, "onmousemove" );
	}
	
	public void setOnMouseMove(String onmousemove) {
		this.registerAttribute( 2, "onmousemove", onmousemove );
	}	
	
	public String getOnMouseOut() {
		// doStartTag and doEndTag both check this value. When it is set, the given handler goes on
		// the a element through slot 2, and no swapImage onMouseOut is added to the img.
		return this.getAttribute( 2, "onmouseout" );
	}
	
	public void setOnMouseOut(String onmouseout) {
		this.registerAttribute( 2, "onmouseout", onmouseout );
	}	
	
	public String getOnMouseOver() {
		return this.getAttribute( 2, "onmouseover" );
	}
	
	public void setOnMouseOver(String onmouseover) {
		this.registerAttribute( 2, "onmouseover", onmouseover );
	}	
	
	public String getOnMouseUp() {
		return this.getAttribute( 2, "onmouseup" );
	}
	
	public void setOnMouseUp(String onmouseup) {
		this.registerAttribute( 2, "onmouseup", onmouseup );
	}	
}
