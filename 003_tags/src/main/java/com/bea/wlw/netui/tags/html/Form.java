package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.FlowControllerFactory;
import com.bea.wlw.netui.pageflow.PageFlowController;
import com.bea.wlw.netui.pageflow.PageFlowUtils;
import com.bea.wlw.netui.pageflow.util.PageflowTagUtils;
import com.bea.wlw.netui.pageflow.util.URLRewriterService;
import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.ParamHelper;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.taglib.html.Constants;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Renders an HTML form element.
 * 
 * 
 * @jpf:tag name="Form"
 * @jsptagref.tagdescription Renders an HTML form element.
 */

public class Form
        extends AbstractBaseTag
        implements URLParams {
    private static final Debug debug = Debug.getInstance(Form.class);

    public String getTagName() {
        return "Form";
    }

    // prefix for generated form ids
    private static String FORM_ID = "Netui_Form_";
    // Instance Variables
    protected ModuleConfig appConfig = null;
    /**
     * Set from tag attributes. appConfig, mapping and servlet are filled by lookup() instead.
     */
    protected String enctype = null;
    protected String focus = null;
    protected String location = null;
    protected ActionMapping mapping = null;
    protected String method = null;
    protected String name = null;
    protected String scope = null;
    protected ActionServlet servlet = null;
    protected String target = null;
    protected String text = null;
    /**
     * Derived in lookup(), either from name/type/scope or from the action mapping's form bean.
     * They stay null when neither applies.
     */
    protected String beanName = null;
    protected String beanType = null;
    protected String beanScope = null;
    protected String type = null;

    /**
     * The value to use for the <code>action</code> attribute of the
     * rendered form tag.
     */
    private String action = null;

    /**
     * Return the value to use for the <code>action</code> attribute of the
     * rendered form tag.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The set of additional parameters rendered as hidden fields of the form.
     */
    private Map params;

    /**
     * The mapping between css element ids and element names, used by the "focus"
     * attribute.
     */
    private HashMap focusMap;

    /**
     * Return the content subtype for the rendered form tag.
     */
    public String getEnctype() {
        return (this.enctype);
    }

    /**
     * Set the content subtype for the rendered form tag.
     * 
     * @param enctype The new content subtype
     * @jpf:tag-attribute required="false" description="Encoding type for this form's submit (ie. "multipart/form-data")"
     *                    rtexprvalue="false"
     */
    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    /**
     * The field name to receive focus after rendering.
     */
    public String getFocus() {
        return (this.focus);
    }

    /**
     * Set the field name to receive focus after rendering.
     * 
     * @param focus The field name to receive focus
     * @jpf:tag-attribute required="false" description="Name of field to receive focus (onload)"
     *                    rtexprvalue="false"
     */
    public void setFocus(String focus) {
        this.focus = focus;
    }

    /**
     * Return the location.
     */
    public String getLocation() {
        return (this.location);
    }

    /**
     * Set the location.
     * 
     * @param location The location.
     * @jpf:tag-attribute required="false" description="location of the form css base directory."
     *                    rtexprvalue="false"
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Return the request method used when submitting this form.
     */
    public String getMethod() {
        return (this.method);
    }

    /**
     * Set the request method used when submitting this form.
     * 
     * @param method The new request method
     * @jpf:tag-attribute required="false" description="HTTP method to use ('get' or 'post')"
     *                    rtexprvalue="false"
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Gets the name of the Form
     * 
     * @return The name of the form
     * @jpf:tag-attribute required="false"
     * @jsptagref.attributedescription The name of the form
     * @jsptagref.attributesyntaxvalue <i>string_name</i>
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name of the Form
     * 
     * @param name The name of the form
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return the onReset event script.
     */
    public String getOnReset() {
        return this.getAttribute(2, "onreset");
    }

    /**
     * Set the onReset event script.
     * 
     * @param onReset The new onReset event script
     * @jpf:tag-attribute required="false" description="onReset event condition script"
     *                    rtexprvalue="true"
     */
    public void setOnReset(String onReset) {
        this.registerAttribute(2, "onreset", onReset);
    }

    /**
     * Return the onSubmit event script.
     */
    public String getOnSubmit() {
        return this.getAttribute(2, "onsubmit");
    }

    /**
     * Set the onSubmit event script.
     * 
     * @param onSubmit The new onSubmit event script
     * @jpf:tag-attribute required="false" description="onSubmit event condition script"
     *                    rtexprvalue="true"
     */

    public void setOnSubmit(String onSubmit) {
        this.registerAttribute(2, "onsubmit", onSubmit);
    }

    /**
     * Return the scope of the form bean.
     */
    public String getScope() {
        return (this.scope);
    }

    /**
     * Set the scope of the form bean.
     * 
     * @param scope The new scope for looking up beans
     * @jpf:tag-attribute required="false" description="Form bean scope ('session' or 'request'. Defaults
     *                    to 'session'.)"
     *                    rtexprvalue="false"
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * Return the name used to identify the html element.
     */
    public String getTagId() {
        return tagId;
    }

    /**
     * The name used to identify the html element.
     */
    private String tagId = null;

    /**
     * Set the name used to identify the html element.
     * 
     * @param tagId The name used to identify the html element.
     */
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Return the target window for this form.
     */
    public String getTarget() {
        return (this.target);
    }

    /**
     * Sets the target window for this form.
     * 
     * @param target The target window.
     * @jpf:tag-attribute required="false" description="target Frame or Window"
     *                    rtexprvalue="true"
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * The Java class name of the JavaBean to use for the ActionForm.
     * Required when the name attribute is given.
     * 
     */
    public String getType() {
        return type;
    }

    /**
     * Set the Java class name of the JavaBean to use for the ActionForm.
     * Required when the name attribute is given.
     * 
     * @param type
     * @jpf:tag-attribute required="false"
     * @jsptagref.attributedescription The Java class name of the JavaBean to use for the ActionForm.
     *                                 Required when the name attribute is given.
     * @jsptagref.attributesyntaxvalue <i>string_className</i>
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Add a parameter that is rendered as a hidden input field of this form.
     * 
     * @param name Name of the parameter.
     * @param value The value of the parameter.
     * @throws JspException
     */
    public void addParameter(String name, Object value) throws JspException {
        // Created on first use, so doEndTag skips parameter rendering entirely when no parameter
        // was added.
        if (params == null) {
            params = new HashMap();
        }

        ParamHelper.addParam(params, name, value);
    }

    /**
     * Adds a tagID to the focusMap, used by the "focus" attribute.
     */
    public void addTagID(String tagID, String name) {
        // Created on first use. A second call with the same tagID replaces the earlier name.
        if (focusMap == null) {
            focusMap = new HashMap();
        }

        this.focusMap.put(tagID, name);
    }

    /**
     * @return The name of the bean.
     */
    public String getBeanName() {
        return beanName;
    }

    /**
     * Start of a form. Takes care of setting up the ActionForm bean (if
     * required) linked to this form.
     */
    public int doStartTag()
            throws JspException {
        // A nested form is recorded as an error, but lookup still runs. All errors are reported
        // together below.
        if (this.getNearestForm() != null) {
            this.registerTagError(Bundle.getString("Tags_FormParentForm"));
        }

        // Look up the module configuration
        this.lookup();

        // Errors from nesting or from lookup() end setup here, before any bean is looked up or
        // created. A missing action mapping is not an error here: lookup() throws a JspException
        // for it instead.
        if (this.hasErrors()) {
            this.reportErrors();
            return EVAL_PAGE;
        }

        // Look up the servlet context and request
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // Validate the bean we will associate with this form
        this.pageContext.setAttribute(Constants.FORM_KEY, this, PageContext.REQUEST_SCOPE);

        // Session scope is the default. Only the exact string "request" selects request scope;
        // null or any other value keeps session.
        int scope = PageContext.SESSION_SCOPE;

        if ("request".equals(beanScope)) {
            scope = PageContext.REQUEST_SCOPE;
        }

        // With no bean name there is no bean to look up; the form gets a generated id.
        Object bean = (this.beanName != null) ? this.pageContext.getAttribute(this.beanName, scope) : null;

        if (bean == null) {
            // With an explicit type, beanType is instantiated directly. Any exception is reported
            // as a bad type, including a class that is not an ActionForm and fails the cast.
            if (this.type != null) {
                try {
                    bean = RequestUtils.applicationInstance(this.beanType);

                    if (bean != null) {
                        ((ActionForm) bean).setServlet(this.servlet);
                    }
                } catch (Exception e) {
                    this.registerTagError(Bundle.getString("Tags_FormNameBadType"));
                }
            } else {
                // Struts builds the bean from the action mapping. The result can be null, and then
                // nothing is exposed.
                bean = RequestUtils.createActionForm(request, mapping, this.appConfig, this.servlet);
            }

            if (this.hasErrors()) {
                this.reportErrors();

                return EVAL_PAGE;
            }

            // Reset runs only on a newly created bean. A bean already found in scope is reused
            // with its current values.
            if (bean instanceof ActionForm) {
                ((ActionForm) bean).reset(mapping, request);
            }

            // Expose this bean instance
            if (bean != null) {
                // Stored under beanName so later lookups in the same scope find this instance, not
                // a new one.
                this.pageContext.setAttribute(this.beanName, bean, scope);
            }
        }

        if (bean != null) {
            // Exposed under BEAN_KEY for nested tags while the body runs. doEndTag removes it
            // again.
            pageContext.setAttribute(Constants.BEAN_KEY, bean, PageContext.REQUEST_SCOPE);
        }

        // Buffered so doAfterBody can keep the body and doEndTag can place it inside the form
        // element.
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Stores the non-empty body content, which is rendered inside the form.
     */
    public int doAfterBody()
            throws JspException {
        // The body is evaluated once (SKIP_BODY). An empty body leaves text null, so nothing is
        // added inside the form.
        if (this.bodyContent != null) {
            String value = this.bodyContent.getString();

            if (value.length() > 0) {
                this.text = value;
            }
        }

        return SKIP_BODY;
    }

    /**
     * Render the end of a form.
     */
    public int doEndTag()
            throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        ServletContext servletContext = pageContext.getServletContext();

        String formId = null;

        // Prepare the beginning of our opening form element
        StringBuffer results = new StringBuffer("<form");

        // A known bean name becomes the form's name. Otherwise a generated id is used. The focus
        // script below addresses the form by the same value.
        if (beanName != null) {
            results.append(" name=\"");
            results.append(beanName);
            results.append("\"");

            if (this.tagId != null) {
                addHtmlTagId(tagId, beanName);
            }
        } else {
            // Generated as the "Netui_Form_" prefix followed by getNextId(). The tagId is mapped
            // to this id.
            formId = FORM_ID + getNextId();
            results.append(" id=\"");
            results.append(formId);
            results.append("\"");

            if (this.tagId != null) {
                addHtmlTagId(tagId, formId);
            }
        }

        results.append(" method=\"");
        // Post is the default method when none was given.
        results.append(method == null ? "post" : method);
        results.append("\" action=\"");

        // select the URL to be rendered as the form action
        String actionUrl = PageflowTagUtils.getRewrittenFormAction(this.action, pageContext);
        // The action attribute is the rewritten URL for this.action, not the raw attribute value.
        results.append(actionUrl);
        results.append("\"");

        if (enctype != null) {
            results.append(" enctype=\"");
            results.append(enctype);
            results.append("\"");
        }

        if (target != null) {
            results.append(" target=\"");
            results.append(target);
            results.append("\"");
        }

        // Style attributes (group 1) come before event scripts (group 2).
        results.append(this.renderAttributes(0));
        results.append(this.renderAttributes(1));
        results.append(this.renderAttributes(2));
        results.append(">");

        // Can be null when the page runs without a session. The token step is then skipped.
        HttpSession session = pageContext.getSession();

        // Render the transaction token for this session, if any
        if (session != null) {
            // Written only when the session holds a Struts transaction token, so a submit of this
            // form carries it back.
            String token = (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY);

            if (token != null) {
                results.append("<input type=\"hidden\" name=\"");
                results.append(Constants.TOKEN_KEY);
                results.append("\" value=\"");
                results.append(token);
                results.append("\"/>");
            }
        }

        // Render each of the accumulated parameters collected for this form
        if (params != null) {
            // Iteration follows HashMap order, so hidden fields may not appear in the order they
            // were added.
            Iterator paramKeys = params.keySet().iterator();

            while (paramKeys.hasNext()) {
                Object paramKey = paramKeys.next();
                Object paramValue = params.get(paramKey);

                // Each array element becomes its own hidden field with the same name. Names pass
                // through URLRewriterService and values through ResponseUtils.filter. For example,
                // key "x" with {"a","b"} yields two inputs named x with values a and b.
                if (paramValue instanceof String[]) {
                    String[] paramValArray = (String[]) paramValue;

                    for (int i = 0; i < paramValArray.length; i++) {
                        results.append("\n<input type=\"hidden\" name=\"");
                        results.append(URLRewriterService.rewriteName(servletContext, request, paramKey.toString()));
                        results.append("\" value=\"");
                        results.append(ResponseUtils.filter(paramValArray[i]));
                        results.append("\"/>");
                    }
                } else {
                    results.append("\n<input type=\"hidden\" name=\"");
                    results.append(URLRewriterService.rewriteName(servletContext, request, paramKey.toString()));
                    results.append("\" value=\"");
                    results.append(ResponseUtils.filter(paramValue.toString()));
                    results.append("\"/>");
                }
            }
        }

        // Render the body content of this form
        if (this.text != null) {
            // The body goes after the token and parameter fields, inside the form element.
            results.append(text);
        }

        // Remove the attributes we created
        pageContext.removeAttribute(Constants.BEAN_KEY, PageContext.REQUEST_SCOPE);
        // Both request attributes set in doStartTag are removed, so tags after this form do not
        // see it or its bean.
        pageContext.removeAttribute(Constants.FORM_KEY, PageContext.REQUEST_SCOPE);
        results.append("</form>");

        // Write a JavaScript focus element, if needed
        if ((focus != null) && (focusMap != null)) {
            String focusName = (String) focusMap.get(focus);

            // The script follows </form> so the element exists when it runs. It skips focusing a
            // field whose type is hidden.
            if (focusName != null) {
                results.append("\r\n");
                results.append("<script language=\"JavaScript\"");
                results.append(" type=\"text/javascript\">\r\n");
                results.append("  <!--\r\n");
                results.append(" if (document.forms[\"");

                // Must match the name-or-id choice made for the opening element, or document.forms
                // will not find the form.
                if (beanName != null) {
                    results.append(beanName);
                } else {
                    results.append(formId);
                }

                results.append("\"][\"");
                results.append(focusName);
                results.append("\"].type != \"hidden\") \r\n");
                results.append("    document.forms[\"");

                if (beanName != null) {
                    results.append(beanName);
                } else {
                    results.append(formId);
                }

                results.append("\"][\"");
                results.append(focusName);
                results.append("\"].focus()\r\n");
                results.append("  // -->\r\n");
                results.append("</script>\r\n");
            }
        }

        this.write(results.toString());

        // Evaluate the remainder of this page
        return EVAL_PAGE;
    }

    /**
     * Release all allocated resources.
     */
    public void release() {
        // Derived bean fields, params and focusMap are cleared too, so a reused instance collects
        // no stale parameters or focus entries.
        super.release();
        this.appConfig = null;
        this.enctype = null;
        this.focus = null;
        this.location = null;
        this.mapping = null;
        this.method = null;
        this.name = null;
        this.scope = null;
        this.servlet = null;
        this.target = null;
        this.text = null;
        this.beanName = null;
        this.beanType = null;
        this.beanScope = null;
        this.type = null;
        this.action = null;
        this.params = null;
        this.focusMap = null;
        this.tagId = null;
    }

    /**
     * Look up and save information about our corresponding ActionMapping, if
     * any.
     * 
     * @throws JspException if invalid configuration settings are discovered
     */
    protected void lookup()

    throws JspException {
        // Look up the module configuration information for this web app
        ServletContext servletContext = this.pageContext.getServletContext();

        // Look up our servlet context and response
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

        // The module config from the request takes precedence over the one in the servlet context.
        this.appConfig = (ModuleConfig) request.getAttribute(Globals.MODULE_KEY);

        if (appConfig == null) {
            appConfig = (ModuleConfig) servletContext.getAttribute(Globals.MODULE_KEY);
        }

        // Without a module config nothing else can be resolved. The error is reported by
        // doStartTag.
        if (appConfig == null) {
            registerTagError(Bundle.getString("Tags_FormNoApplicationConfig"));
            return;
        }

        this.servlet = (ActionServlet) servletContext.getAttribute(Globals.ACTION_SERVLET_KEY);

        // The action must resolve to an action. Otherwise the error is recorded and the mapping is
        // not looked up.
        boolean isAction = PageflowTagUtils.isAction(request, response, servletContext, this.action);

        if (!isAction) {
            registerTagError(Bundle.getString("Tags_BadAction", action));
            return;
        }

        // In the global module, use the module of the current page flow instead
        if (appConfig.getPrefix().equals("/-global")) {
            // The current page flow's module is used only when both the page flow and its module
            // config are found. Otherwise the global module stays.
            PageFlowController curPgr = PageFlowUtils.getCurrentPageFlow(request);

            if (curPgr != null) {
                ModuleConfig curPgrModule = PageFlowUtils.getModuleConfig(curPgr.getModulePath(), servletContext);

                if (curPgrModule != null) {
                    appConfig = curPgrModule;
                }
            }
        }

        String mappingName = URLRewriterService.getActionMappingName(action);
        this.mapping = (ActionMapping) appConfig.findActionConfig(mappingName);

        // The mapping can be found in the global app config instead. appConfig switches with it,
        // so the form bean is looked up in that same module.
        if (mapping == null) {
            ModuleConfig globalAppConfig = PageFlowUtils.getGlobalAppConfig(servletContext);

            if (globalAppConfig != null) {
                ActionMapping globalMapping = (ActionMapping) globalAppConfig.findActionConfig(mappingName);

                if (globalMapping != null) {
                    appConfig = globalAppConfig;
                    mapping = globalMapping;
                }
            }
        }

        // An unknown mapping is fatal. The exception is also stored under EXCEPTION_KEY in request
        // scope before it is thrown.
        if (mapping == null) {
            // It is possible we don't know about the action mapping if we're a page-relative action.  Only print the page
            // flow class name in the stack trace if we successfully got one.

            String jpfDescrip = "";
            PageFlowController curJpf = FlowControllerFactory.getPageFlowForRequest(request, response,
                    pageContext.getServletContext());
            // The page flow class name is appended to the message only when a page flow is found
            // for the request.
            if (curJpf != null) {
                jpfDescrip = " in " + curJpf.getClass().getName();
            }

            JspException e = new JspException("form: ActionMapping \"" + mappingName + "\" not found" + jpfDescrip);

            pageContext.setAttribute(Globals.EXCEPTION_KEY, e, PageContext.REQUEST_SCOPE);
            throw e;
        }

        // Look up the form bean configuration information to use
        if (name != null) {
            // We are dealing with a dynamic bean.  Type *must* be present.
            if (type == null) {
                // A name attribute without a type is an error, and the bean fields stay null.
                this.registerTagError(Bundle.getString("Tags_FormNameNoType"));
                return;
            }

            beanName = name;
            // A named bean defaults to session scope when no scope attribute is given.
            beanScope = (scope == null) ? "session" : scope;

            beanType = type;
        } else if (mapping != null) {
            // The action mapping contains a direct definition of the form bean
            FormBeanConfig formBeanConfig = appConfig.findFormBeanConfig(mapping.getName());

            // With no form bean config for the mapping, the bean fields stay null. The bean name
            // comes from the mapping's attribute, not from its name.
            if (formBeanConfig != null) {
                beanName = mapping.getAttribute();
                beanScope = mapping.getScope();
                beanType = formBeanConfig.getType();
            }
        }
    }

    /**
     * Set the tabindex attribute of this HTML element.
     * 
     * @param tabindex The new tabindex value
     * @jpf:tag-attribute description="tabindex for a widget, such as a text field or button"
     *                    rtexprvalue="false"
     */
    public void setTabindex(String tabindex) {
        this.registerAttribute(0, "tabindex", tabindex);
    }

    /**
     * Return the tabindex attribute of this HTML element.
     */
    public String getTabindex() {
        return this.getAttribute(0, "tabindex");
    }

    /**
     * Set the style attribute of this HTML element.
     * 
     * @jpf:tag-attribute description="Style information to include in the style attribute for this form." rtexprvalue="true"
     *                    type="java.lang.String"
     * 
     */
    public void setStyle(String style) {
        this.registerAttribute(1, "style", style);
    }

    public String getStyle() {
        return this.getAttribute(1, "style");
    }

    /**
     * Set the class attribute of this HTML element.
     * 
     * @jpf:tag-attribute description="The CSS style class to apply to this html element." rtexprvalue="true"
     *                    type="java.lang.String"
     * 
     */
    public void setStyleClass(String styleClass) {
        this.registerAttribute(1, "class", styleClass);
    }

    public String getStyleClass() {
        return this.getAttribute(1, "class");
    }

    // +------------------------------------------------------------------+
    // | Special Events
    // +------------------------------------------------------------------+
    /**
     * Return the onclick event script.
     * 
     * @jpf:tag-attribute description="onClick event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnClick() {
        return this.getAttribute(2, "onclick");
    }

    /**
     * Set the onclick event script.
     * 
     * @param onclick The new onclick event script
     */
    public void setOnClick(String onclick) {
        this.registerAttribute(2, "onclick", onclick);
    }

    /**
     * Return the ondblclick mouse event script.
     * 
     * @jpf:tag-attribute description="onDblClick event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnDblClick() {
        return this.getAttribute(2, "ondblclick");
    }

    /**
     * Set the ondblclick mouse event script.
     * 
     * @param ondblclick The new ondblclick event script
     */
    public void setOnDblClick(String ondblclick) {
        this.registerAttribute(2, "ondblclick", ondblclick);
    }

    /**
     * Return the onkeydown key event script.
     * 
     * @jpf:tag-attribute description="onKeyDown event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnKeyDown() {
        return this.getAttribute(2, "onkeydown");
    }

    /**
     * Set the onkeydown key event script.
     * 
     * @param onkeydown The new onkeydown event script
     */
    public void setOnKeyDown(String onkeydown) {
        this.registerAttribute(2, "onkeydown", onkeydown);
    }

    /**
     * Return the onkeypress key event script.
     * 
     * @jpf:tag-attribute description="onKeyPress event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnKeyPress() {
        return this.getAttribute(2, "onkeypress");
    }

    /**
     * Set the onkeypress key event script.
     * 
     * @param onkeypress The new onkeypress event script
     */
    public void setOnKeyPress(String onkeypress) {
        this.registerAttribute(2, "onkeypress", onkeypress);
    }

    /**
     * Return the onkeyup key event script.
     * 
     * @jpf:tag-attribute description="onKeyUp event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnKeyUp() {
        return this.getAttribute(2, "onkeyup");
    }

    /**
     * Set the onkeyup key event script.
     * 
     * @param onkeyup The new onkeyup event script
     */
    public void setOnKeyUp(String onkeyup) {
        this.registerAttribute(2, "onkeyup", onkeyup);
    }

    /**
     * Return the onmousedown mouse event script.
     * 
     * @jpf:tag-attribute description="onMouseDown event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnMouseDown() {
        return this.getAttribute(2, "onmousedown");
    }

    /**
     * Set the onmousedown mouse event script.
     * 
     * @param onmousedown The new onmousedown event script
     */
    public void setOnMouseDown(String onmousedown) {
        this.registerAttribute(2, "onmousedown", onmousedown);
    }

    /**
     * Return the onmousemove mouse event script.
     * 
     * @jpf:tag-attribute description="onMouseMove event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnMouseMove() {
        return this.getAttribute(2, "onmousemove");
    }

    /**
     * Set the onmousemove mouse event script.
     * 
     * @param onmousemove The new onmousemove event script
     */
    public void setOnMouseMove(String onmousemove) {
        this.registerAttribute(2, "onmousemove", onmousemove);
    }

    /**
     * Return the onmouseout mouse event script.
     * 
     * @jpf:tag-attribute description="onMouseOut event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnMouseOut() {
        return this.getAttribute(2, "onmouseout");
    }

    /**
     * Set the onmouseout mouse event script.
     * 
     * @param onmouseout The new onmouseout event script
     */
    public void setOnMouseOut(String onmouseout) {
        this.registerAttribute(2, "onmouseout", onmouseout);
    }

    /**
     * Return the onmouseover mouse event script.
     * 
     * @jpf:tag-attribute description="onMouseOver event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnMouseOver() {
        return this.getAttribute(2, "onmouseover");
    }

    /**
     * Set the onmouseover mouse event script.
     * 
     * @param onmouseover The new onmouseover event script
     */
    public void setOnMouseOver(String onmouseover) {
        this.registerAttribute(2, "onmouseover", onmouseover);
    }

    /**
     * Return the onmouseup mouse event script.
     * 
     * @jpf:tag-attribute description="onMouseUp event condition script" rtexprvalue="true"
     *                    type="java.lang.String"
     */
    public String getOnMouseUp() {
        return this.getAttribute(2, "onmouseup");
    }

    /**
     * Set the onmouseup mouse event script.
     * 
     * @param onmouseup The new onmouseup event script
     */
    public void setOnMouseUp(String onmouseup) {
        this.registerAttribute(2, "onmouseup", onmouseup);
    }
}
