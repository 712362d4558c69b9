package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.PageFlowUtils;
import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.pageflow.util.URLRewriter;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.ParamHelper;
import com.bea.wlw.netui.util.logging.Logger;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Renders an HTML anchor whose URL comes from exactly one of forward, href, action, page or
 * linkName. With formSubmit, the action can also come from the nearest enclosing form.
 */
public class Anchor
        extends AbstractBaseTag
        implements URLParams {
    protected String text = null;

    protected String action = null;
    protected String href = null;
    protected String forward = null;
    protected String linkName = null;
    protected boolean formSubmit = false;
    protected String location = null;
    protected String page = null;
    protected String target = null;

    //  used to store evaluated attribute
    protected String hrefValue;

    private Map params;

    private String id;


    public String getTagName() {
        return "Anchor";
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean getFormSubmit() {
        return this.formSubmit;
    }

    public void setFormSubmit(boolean formSubmit) {
        this.formSubmit = formSubmit;
    }

    public String getForward() {
        return this.forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getHref() {
        return this.href;
    }

    public void setHref(String href) {
        this.href = href;
        // Evaluated at set time. A null result leaves hrefValue null, which doEndTag then reports
        // as an invalid href expression.
        if (isExpression(href)) {
            Object val = evaluateExpression(href, "href");
            if (val != null) {
                hrefValue = val.toString();
            } else {
                hrefValue = null;
            }
        } else {
            hrefValue = href;
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkName() {
        return this.linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPage() {
        return this.page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getOnBlur() {
        // Group 2 holds the event handlers, group 0 tabindex, and group 1 style and class;
        // doEndTag renders the groups in that order.
        return this.getAttribute(2, "onblur");
    }

    public void setOnBlur(String onblur) {
        this.registerAttribute(2, "onblur", onblur);
    }

    public String getOnFocus() {
        return this.getAttribute(2, "onfocus");
    }

    public void setOnFocus(String onfocus) {
        this.registerAttribute(2, "onfocus", onfocus);
    }

    public void addParameter(String name, Object value)
            throws JspException {
        // Created on first use; calculateURL passes these params to computeURL.
        if (params == null) {
            params = new HashMap();
        }
        ParamHelper.addParam(params, name, value);
    }


    public int doStartTag()
            throws JspException {
        // Clears text left from an earlier use of this instance, since only a non-empty body sets
        // it.
        this.text = null;
        return EVAL_BODY_TAG;
    }


    public int doAfterBody()
            throws JspException {
        if (bodyContent != null) {
            String value = bodyContent.getString().trim();

            // A body of only whitespace leaves text unset, so no link text is written.
            if (value.length() > 0) {
                text = value;
            }
        }
        return (SKIP_BODY);
    }

    public int doEndTag()
            throws JspException {

        String s;
        int have;

        // Counts the URL sources given; exactly one is allowed.
        have = 0;
        String formAction = null;

        if (forward != null) {
            have++;
        }
        if (href != null) {
            have++;
        }
        if (action != null) {
            have++;
        }
        if (page != null) {
            have++;
        }
        if (linkName != null) {
            have++;
        }
        if (formSubmit) {
            formAction = getFormAction();
            // The form's action counts as a source only when nothing else was given, so it never
            // pushes the count above one.
            if (formAction != null && have == 0) {
                have++;
            }
            // An explicit action takes precedence over the form's action.
            if (action == null && formAction != null) {
                action = formAction;
            }
        }
        // With zero or several sources the error is registered; if registerTagError returns null,
        // rendering continues.
        if (have == 0 || have > 1) {
            s = Bundle.getString("Tags_Anchor_InvalidAnchorURI",
                    new Object[]{"forward, href, action, page, linkName"});
            s = registerTagError(s);
            if (s != null) {
                throw new JspException(s);
            }
        }
        // href was set, but its expression evaluated to null.
        if (href != null && hrefValue == null) {
            s = Bundle.getString("Tags_Anchor_InvalidHrefExpression");
            s = registerTagError(s);
        }

        String internalHref = hrefValue;
        String internalForward = forward;


        StringBuffer results = new StringBuffer(128);
        HttpServletRequest request =
                (HttpServletRequest) pageContext.getRequest();
        HttpServletResponse response =
                (HttpServletResponse) pageContext.getResponse();
        boolean absoluteUrl = false;


        // write anchor tag and any anchor-specific attributes
        results.append("<a");

        if (id != null) {
            results.append(" id=\"");
            results.append(id);
            results.append("\"");
        }

        // linkName makes a same-page fragment link, and no target is written. A leading '#' is
        // added if missing: "top" becomes "#top".
        if (linkName != null) {
            results.append(" href=\"");
            if (!linkName.startsWith("#")) {
                results.append("#");
            }
            results.append(linkName);
            results.append("\"");
        } else {
            results.append(" href=\"");
            // attempt to add action server-side path. "formSubmit" uses a form tag and
            // altered onclick handlers to achieve the same effect as action
            String type = URLRewriter.ACTION_UNSECURE;
            if (action != null) {
                boolean isAction = PageflowTagUtils.isAction(request,
                        response, pageContext.getServletContext(),
                        action);

                if (isAction) {
                    String actionUrl = PageflowTagUtils.getActionPath(pageContext, action);
                    if (URLRewriterService.needsSecure(pageContext.getRequest(), pageContext.getServletContext(), actionUrl, false)) {
                        type = URLRewriter.ACTION_SECURE;
                    }
                    // Replaces hrefValue with the action URL, so the href branch below is not
                    // used.
                    internalHref = PageflowTagUtils.createActionURL(pageContext, action);
                } else {
                    registerTagError(Bundle.getString("Tags_BadAction",
                            action));
                }

            } else if (forward != null) {
                internalForward = forward;
            } else if (href != null) {
                internalHref = hrefValue;
                if (PageFlowUtils.isAbsoluteURI(internalHref)) {
                    absoluteUrl = true;
                } else if (!internalHref.startsWith("/")) {
                    String reqUri = request.getRequestURI();
                    // For a request to /app/dir/page.jsp, path is /app/dir/, so href "next.jsp"
                    // becomes /app/dir/next.jsp.
                    String path = reqUri.substring(0, reqUri.lastIndexOf("/") + 1);
                    internalHref = path + internalHref;
                }

                // Absolute URLs are not checked for a secure requirement.
                if (!absoluteUrl && URLRewriterService.needsSecure(pageContext.getRequest(), pageContext.getServletContext(), internalHref, true)) {
                    type = URLRewriter.ACTION_SECURE;
                }
            }

            if (internalHref != null) {
                // Absolute URLs skip computeURL, which adds params and location, but they still
                // pass through rewriteURL.
                if (!absoluteUrl) {
                    internalHref = calculateURL(internalForward, internalHref, page, location);
                }
                internalHref = URLRewriterService.rewriteURL(pageContext.getServletContext(), pageContext.getRequest(), pageContext.getResponse(), internalHref, type);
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
        }

        // Attribute groups in order: 0 tabindex, 1 style and class, 2 event handlers.
        results.append(renderAttributes(0));
        results.append(renderAttributes(1));
        results.append(renderAttributes(2));

        // A user-supplied onclick takes precedence; the generated submit handler is added only
        // when none is set.
        if (getOnClick() == null && formSubmit && formAction != null) {
            results.append(" onClick=\"submit");
            results.append(getFormName());
            // Slashes become underscores so the action fits in a JavaScript name: form "myForm"
            // with action "/a/b" gives submitmyForm_a_bForm().
            results.append(stripSlashes(formAction));
            results.append("Form();return false;\"");
        }
        results.append(">");


        if (text != null) {
            results.append(text);
        }

        results.append("</a>");

        // The generated script finds the form whose action equals the form's rewritten action URL,
        // switches it to POST and submits it to internalHref.
        if (formSubmit && formAction != null) {
            String formName = getFormName();
            String formActionURL = getFormActionURL();
            results.append("\n\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
            results.append("function submit");
            results.append(formName);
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

        // When errors are present, they are reported in place of the anchor markup.
        if (hasErrors()) {
            reportErrors();
            return (EVAL_PAGE);
        }

        ResponseUtils.write(pageContext, results.toString());
        return (EVAL_PAGE);

    }

    public void release() {
        super.release();
        text = null;

        // Every attribute is reset so a reused instance starts clean; formSubmit goes back to
        // false.
        action = null;

        href = null;
        forward = null;
        hrefValue = null;
        linkName = null;
        formSubmit = false;
        location = null;
        page = null;
        target = null;
        params = null;
        id = null;
    }


    /**
     * Builds the URL, including params and location, through computeURL. On a malformed URL it
     * returns null if registerTagError returns null; otherwise it saves the exception with Struts'
     * RequestUtils and throws.
     */
    protected String calculateURL(String forward,
                                  String href,
                                  String page,
                                  String location)
            throws JspException {

        String url = null;
        String s;
        try {
            url = PageflowTagUtils.computeURL(pageContext, forward, href,
                    page, null, params, location, true);
        } catch (MalformedURLException e) {
            Logger.error(Bundle.getString("Tags_MalformedURLException"), this.getClass());
            s = null;
            // The message depends on whether a forward was being resolved.
            if (forward != null) {
                s = Bundle.getString("Tags_Anchor_ForwardError", new Object[]{e.getMessage()});
            } else {
                s = Bundle.getString("Tags_Anchor_URLException", new Object[]{e.getMessage()});
            }
            s = registerTagError(s);
            if (s != null) {
                RequestUtils.saveException(pageContext, e);
                throw new JspException(e.toString());
            }

        }

        return url;
    }

    protected String getFormName() {
        // Null when this tag is not nested inside a Form.
        Form f = getNearestForm();
        return ((f != null) ? f.getBeanName() : null);
    }

    protected String getFormAction() {
        Form f = getNearestForm();
        return ((f != null) ? f.getAction() : null);
    }

    protected String getFormActionURL() {
        String f = getFormAction();
        // The generated script matches forms by this rewritten URL.
        return ((f != null) ? PageflowTagUtils.getRewrittenFormAction(f, pageContext) : null);
    }

    protected String stripSlashes(String original) {
        // Only '/' is replaced; original must not be null.
        return original.replace('/', '_');
    }


    // ----------------- The common attributes for all Struts HTML tags ----------------- //

    /**
     * Sets the tab order for this tag.
     *
     * @param tabindex The tab order
     */
    public void setTabindex(String tabindex) {
        this.registerAttribute(0, "tabindex",
                tabindex);
    }

    /**
     * Returns the tab order for this tag.
     *
     * @return The tab order
     */
    public String getTabindex() {
        return this.getAttribute(0, "tabindex");
    }

    // ------------------------------------------------------------- Properties

    /**
     * Sets the style for this tag.
     *
     * @param style The style
     */
    public void setStyle(String style) {
        this.registerAttribute(1, "style", style);
    }

    /**
     * Returns the style for this tag.
     *
     * @return The style
     */
    public String getStyle() {
        return this.getAttribute(1, "style");
    }

    /**
     * Sets the style class for this tag.
     *
     * @param styleClass the style class for this tag
     */
    public void setStyleClass(String styleClass) {
        this.registerAttribute(1, "class", styleClass);
    }

    /**
     * Returns the style class for this tag.
     *
     * @return the style class
     */
    public String getStyleClass() {
        return this.getAttribute(1, "class");
    }

    // EVENT handlers

    /**
     * Returns the onClick event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnClick() {
        return this.getAttribute(2, "onclick");
    }

    /**
     * Sets the onClick event handler for this tag.
     *
     * @param onclick The event handler
     */
    public void setOnClick(String onclick) {
        this.registerAttribute(2, "onclick", onclick);
    }

    /**
     * Returns the onDblClick event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnDblClick() {
        return this.getAttribute(2, "ondblclick");
    }

    /**
     * Sets the onDblClick event handler for this tag.
     *
     * @param ondblclick The event handler
     */
    public void setOnDblClick(String ondblclick) {
        this.registerAttribute(2, "ondblclick",
                ondblclick);
    }

    /**
     * Returns the onKeyDown event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnKeyDown() {
        return this.getAttribute(2, "onkeydown");
    }

    /**
     * Sets the onKeyDown event handler for this tag.
     *
     * @param onkeydown The event handler
     */
    public void setOnKeyDown(String onkeydown) {
        this.registerAttribute(2, "onkeydown",
                onkeydown);
    }

    /**
     * Returns the onKeyPress event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnKeyPress() {
        return this.getAttribute(2, "onkeypress");
    }

    /**
     * Sets the onKeyPress event handler for this tag.
     *
     * @param onkeypress The event handler
     */
    public void setOnKeyPress(String onkeypress) {
        this.registerAttribute(2, "onkeypress",
                onkeypress);
    }

    /**
     * Returns the onKeyUp event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnKeyUp() {
        return this.getAttribute(2, "onkeyup");
    }

    /**
     * Sets the onKeyUp event handler for this tag.
     *
     * @param onkeyup The event handler
     */
    public void setOnKeyUp(String onkeyup) {
        this.registerAttribute(2, "onkeyup", onkeyup);
    }

    /**
     * Returns the onMouseDown event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnMouseDown() {
        return this.getAttribute(2, "onmousedown");
    }

    /**
     * Sets the onMouseDown event handler for this tag.
     *
     * @param onmousedown The event handler
     */
    public void setOnMouseDown(String onmousedown) {
        this.registerAttribute(2, "onmousedown",
                onmousedown);
    }

    /**
     * Returns the onMouseMove event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnMouseMove() {
        return this.getAttribute(2, "onmousemove");
    }

    /**
     * Sets the onMouseMove event handler for this tag.
     *
     * @param onmousemove The event handler
     */
    public void setOnMouseMove(String onmousemove) {
        this.registerAttribute(2, "onmousemove",
                onmousemove);
    }

    /**
     * Returns the onMouseOut event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnMouseOut() {
        return this.getAttribute(2, "onmouseout");
    }

    /**
     * Sets the onMouseOut event handler for this tag.
     *
     * @param onmouseout The event handler
     */
    public void setOnMouseOut(String onmouseout) {
        this.registerAttribute(2, "onmouseout",
                onmouseout);
    }

    /**
     * Returns the onMouseOver event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnMouseOver() {
        return this.getAttribute(2, "onmouseover");
    }

    /**
     * Sets the onMouseOver event handler for this tag.
     *
     * @param onmouseover The event handler
     */
    public void setOnMouseOver(String onmouseover) {
        this.registerAttribute(2, "onmouseover",
                onmouseover);
    }

    /**
     * Returns the onMouseUp event handler for this tag.
     *
     * @return The event handler
     */
    public String getOnMouseUp() {
        return this.getAttribute(2, "onmouseup");
    }

    /**
     * Sets the onMouseUp event handler for this tag.
     *
     * @param onmouseup The event handler
     */
    public void setOnMouseUp(String onmouseup) {
        this.registerAttribute(2, "onmouseup",
                onmouseup);
    }
}
