/*
 * Creates a control proxy for a JSP page and stores it as a page-context attribute. The page sets
 * the class name (type) and the attribute key (controlId) through the setters. doStartTag skips
 * the tag body, and doEndTag does all the work: it checks that the request is HTTP, resolves the
 * class by name, builds the proxy through WlwProxy.create and binds it under controlId. Each
 * failure goes through registerTagError. A non-null message is thrown as a JspException, and
 * otherwise the errors are reported inline and the page keeps rendering.
 */
package com.bea.wlw.netui.tags.databinding.invoke;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import weblogic.jws.WlwProxy;
import weblogic.jws.WlwProxyException;

/**
 * Tag <code>DeclareControl</code> creates an instance of a Control.
 * <p>
 * This tag is used to create an instance of the class, given the controlId
 * and type, and assigns its value to the pageContext at key
 * <code>controlId</code>
 */
public class DeclareControl
extends AbstractBaseTag {
    private static final Debug debug = Debug.getInstance(DeclareControl.class);

    public DeclareControl() {
    }

    @Override
    public String getTagName() {
        return "DeclareControl";
    }


    /**
     * Fully qualified class name, resolved with Class.forName in doEndTag.
     */
    private String type = null;
    public void setControlId(String id) {
        this.controlId = id;
    }
    public String getControlId() {
        return this.controlId;
    }
    /**
     * Page-context key that the created control is stored under, in page scope.
     */
    private String controlId = null;

    public void setType(String type){
 		this.type = type;
 	}

 	public String getType(){
 		return this.type;
 	}

    @Override
    public void release() {
        super.release();
        this.type = null;
        this.controlId = null;
    }

    @Override
    public int doStartTag()
    {
        return SKIP_BODY;
    }

    @Override
    public int doEndTag()
    throws JspException
    {
        Object control = null;

        // Just create a new Control Instance and assign at controlId key.
        try
        {
            ServletRequest request = pageContext.getRequest();
            // WlwProxy.create needs an HttpServletRequest, so any other request type ends the tag
            // before the class is even loaded.
            if ( ! (request instanceof HttpServletRequest ) ) {
                String errMsg = Bundle.getErrorString("Tags_DeclareControl_invalidServletRequestType",
                        new Object[] { request.getClass().getName()});
                errMsg = registerTagError(errMsg);
                if (errMsg != null)
                    throw new JspException(errMsg);
                else {
                    this.reportErrors();
                    return EVAL_PAGE;
                }
            }

            if (debug.ON) debug.here();
            // The proxy is bound to the current HTTP request.
            control = WlwProxy.create(Class.forName(this.type), (HttpServletRequest)request);

            if (debug.ON) debug.out("found control: "+ (control != null ? control.getClass().getName() :"null"));

        }catch(ClassNotFoundException cnf){
            // Print Error message
            String errMsg = Bundle.getErrorString("Tags_DeclareControl_controlClassNotFound",
                    new Object[] { type, cnf.toString()});
            errMsg = registerTagError(errMsg);
            if (errMsg != null)
                throw new JspException(errMsg);

        }
        catch(WlwProxyException wlwp){
            String errMsg = Bundle.getErrorString("Tags_DeclareControl_wlwProxyException",new Object[] { type, wlwp});
            errMsg = registerTagError(errMsg);
            if (errMsg != null) throw new JspException(errMsg);
        }

        // error in declaring an instance
        if ( control == null ){
            String errMsg = Bundle.getErrorString("Tags_DeclareControl_nullControl", new Object[] { type });
            errMsg = registerTagError(errMsg);
            if (errMsg != null) throw new JspException(errMsg);
        }

        // Any registered error stops the binding, leaving whatever was already at controlId
        // unchanged.
        if (hasErrors()){
            this.reportErrors();
            return EVAL_PAGE;
        }

        // Create and put a control instance in the pageContext
        if (debug.ON) debug.out("set at id '"+getControlId()+"' control instance of type: "+control.getClass().getName());
        Object obj=this.pageContext.getAttribute(getControlId());
        // An existing attribute only triggers a warning on stderr; the next line still replaces
        // it.
        if (obj!=null){
            String errmsg=Bundle.getString("Tags_DeclareControl_pageContextAttributeOverwrite",new Object[]{getControlId(),type});
            System.err.println(errmsg);
        }
        this.pageContext.setAttribute(getControlId(), control);

        return EVAL_PAGE;
    }

}
