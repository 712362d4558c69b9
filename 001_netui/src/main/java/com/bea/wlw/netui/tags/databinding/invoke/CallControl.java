package com.bea.wlw.netui.tags.databinding.invoke;

import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

/**
 * <p>
 * The <code>CallControl</code> tag provides the ability of invoking methods on
 * JCS controls from a JSP file.
 * </p>
 * <p>
 * Invoking a method on a <code>CallControl</code> tag is similar to invoking a
 * method on a <code>CallMethod</code> tag. If you wish to invoke multipe
 * methods on the same control use the <code>CallControl</code> tag.
 * <code>CallControl</code> has the following attributes:
 * <ul>
 * <li>controlId -- used to resolve the control that will be invoked</li>
 * <li>method -- the method to invoke on the control</li>
 * <li>resultId -- the name of the scope attribute to put the return value from
 * the method invocation into</li>
 * </ul>
 * When the <code>CallControl</code> tag is executed, the control indicated by
 * the controlId attribute is created and the method indicated by the method
 * attribute is invoked. Let's look at an example:
 * </p>
 * 
 * <pre>
 * &lt;%@ taglib uri=&quot;http://www.bea.com/servers/wlw/taglib/netui-data&quot; prefix=&quot;netui-data&quot; %&gt;
 * 
 * &lt;%-- this will look up the &quot;personLookup&quot; control and invoke the --%&gt;
 * &lt;%-- &quot;lookupPerson&quot; method on it with an argument of the first name --%&gt;
 * &lt;netui-data:callControl controlId=&quot;personLookup&quot;
 *                            method=&quot;lookupPerson&quot;
 *                            resultId=&quot;greetingObj&quot;&gt;
 *     &lt;netui-data:argument value=&quot;${pageFlow.firstName}&quot;/&gt;
 * &lt;/netui-data:callControl&gt;
 * 
 * &lt;% out.println(&quot;Greeting: &quot; + pageContext.getAttribute(&quot;greetingObj&quot;)); %&gt;
 * &lt;% out.println(&quot;Greeting Message: &quot; +
 *     ((Greeting)pageContext.getAttribute(&quot;greetingObj&quot;)).getMessage());  %&gt;
 * </pre>
 * 
 * <div class="notice">
 * NOTE: &nbsp; When invoking control methods from a JPF, the preferred method
 * is to use <code>netui-data:callControl</code> tag. It will automatically
 * clean up all resources appropriately.
 * </div>
 * 
 * @see ControlBean
 * @see CallMethod
 * 
 * @netui:tag name="callControl"
 *            description="Invoke a method on a web application control without writing Java code."
 */
public class CallControl
    extends CallMethod
{
    /**
     * Resolves the class through the callControlClass cache so that classForName runs at most
     * once.
     */
    private static final Debug debug = Debug.getInstance(CallControl.callControlClass == null ? (callControlClass = classForName("com.bea.wlw.netui.tags.databinding.invoke.CallControl")) : CallControl.callControlClass);

    // //////////////////////////////////////////////////////////////
    // ATTRIBUTES
    // //////////////////////////////////////////////////////////////

    /**
     * The <code>controlId</code> of the control to invoke the method on.
     */
    private String controlId = null;

    // //////////////////////////////////////////////////////////////
    // METHODS
    // //////////////////////////////////////////////////////////////

    public String getTagName()
    {
        return "CallControl";
    }

    /**
     * @netui:attribute required="true" rtexprvalue="false" description="The control name of the control in a page flow."
     */
    public void setControlId(String controlId)
    {
        this.controlId = controlId;
    }

    /**
     * Get the identifier used to resolve the control that this tag will be
     * invoked on.
     * 
     * @return the control identifier
     */
    public String getControlId()
    {
        return controlId;
    }

    /**
     * @see CallMethod#release()
     */
    public void release()
    {
        super.release();
        // Clears the control id after the superclass resets its own attributes, so a reused tag
        // starts clean.
        controlId = null;
    }

    // //////////////////////////////////////////////////////////////
    // ABSTRACT METHODS
    // //////////////////////////////////////////////////////////////

    protected String getObjectName()
    {
        // Returns the raw controlId attribute, including expression text, not the resolved
        // control.
        return getControlId();
    }
    
    /**
     * An expression id is evaluated, and a plain id is looked up as a page-scope attribute only.
     * Every failure, including an unresolved null, is rethrown as ObjectNotFoundException carrying
     * the id.
     */
    protected Object resolveObject()
        throws ObjectNotFoundException
    {
        Object control = null;
        
        try
        {
            if (isExpression(getControlId()))
                control = evaluateExpression(getControlId(), "controlId");
            else
                control = pageContext.getAttribute(getControlId());
            // A null control is turned into an exception here so that the catch below wraps it
            // together with evaluation errors.
            if (control == null) throw new IllegalArgumentException(Bundle.getErrorString("Tags_CallControl_unresolvableControl", new Object[] {getControlId()}));
            
            return control;
        }
        catch (Exception e)
        {
            throw new ObjectNotFoundException(Bundle.getErrorString("Tags_CallControl_objectNotFoundException", new Object[] {getControlId(), e.toString()}), e,
                                              getControlId());
        }
    }

    /**
     * The result is stored in page scope only when both resultId and the result are non-null. A
     * null result leaves any existing attribute in place.
     */
    protected void handleReturnValue(Object result)
    {
        if ((getResultId() != null) && (result != null))
            pageContext.setAttribute(getResultId(), result);
    }
    
    static Class callControlClass;
    /**
     * ClassNotFoundException is wrapped as NoClassDefFoundError so that this can run inside a
     * static initializer.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
