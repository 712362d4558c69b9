package com.bea.wlw.netui.tags.databinding.invoke;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * The base of the tags that call a method: <code>method</code> names the method of the object
 * that the subclass resolves, nested <code>argument</code> tags give its arguments (Strings are
 * converted to the parameter types), and the subclass handles the result, which
 * <code>resultId</code> may name.
 */
public abstract class CallMethod
    extends AbstractBaseTag
{
    private String method = null;
    private String resultId = null;
    private List arguments = new ArrayList();

    protected abstract Object resolveObject()
        throws ObjectNotFoundException;

    /**
     * @return the attribute text that names the object, for messages
     */
    protected abstract String getObjectName();

    protected abstract void handleReturnValue(Object result);

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getMethod()
    {
        return method;
    }

    public void setResultId(String resultId)
    {
        this.resultId = resultId;
    }

    public String getResultId()
    {
        return resultId;
    }

    /**
     * Adds the next argument of the call; nested argument tags call this in order.
     */
    public void addArgument(Object argument)
    {
        arguments.add(argument);
    }

    public int doStartTag()
        throws JspException
    {
        return EVAL_BODY_BUFFERED;
    }

    public void doInitBody()
    {
        arguments.clear();
    }

    /**
     * Finds the public method with the name and as many parameters as arguments, invokes it on the
     * resolved object and hands the result on.
     */
    public int doEndTag()
        throws JspException
    {
        Object[] args = arguments.toArray();
        arguments.clear();
        if (hasErrors())
        {
            reportErrors();
            return EVAL_PAGE;
        }
        try
        {
            Object target = resolveObject();
            Method m = findMethod(target, args.length);
            Class[] types = m.getParameterTypes();
            for (int i = 0; i < args.length; i++)
            {
                if (args[i] instanceof String && types[i] != String.class && types[i] != Object.class)
                    args[i] = ConvertUtils.convert((String)args[i], types[i]);
            }
            handleReturnValue(m.invoke(target, args));
        }
        catch (ObjectNotFoundException e)
        {
            registerTagError(e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            registerTagError(Bundle.getErrorString("Tags_CallMethod_invocationError",
                                                   new Object[]{method, getObjectName(), e.getCause()}));
        }
        catch (Exception e)
        {
            registerTagError(Bundle.getErrorString("Tags_CallMethod_invocationError",
                                                   new Object[]{method, getObjectName(), e}));
        }
        if (hasErrors())
            reportErrors();
        return EVAL_PAGE;
    }

    private Method findMethod(Object target, int argCount)
        throws ObjectNotFoundException
    {
        Method[] methods = target != null ? target.getClass().getMethods() : new Method[0];
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == argCount)
                return methods[i];
        }
        throw new ObjectNotFoundException(Bundle.getErrorString("Tags_CallMethod_noSuchMethod",
                                                                new Object[]{getObjectName(), method, new Integer(argCount)}),
                                          null, getObjectName());
    }

    public void release()
    {
        super.release();
        method = null;
        resultId = null;
        arguments.clear();
    }
}
