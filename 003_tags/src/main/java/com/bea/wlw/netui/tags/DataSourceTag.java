/*
 * Base for tags bound to a dataSource attribute: the attribute string is either qualified and
 * evaluated as an expression, or rewritten into a name by passing it through an ordered chain of
 * name interceptors. Errors go through registerTagError. A non-null message from it is thrown as a
 * JspException, and null makes the method return null instead.
 */
package com.bea.wlw.netui.tags;

import com.bea.wlw.netui.script.ExpressionEvaluationException;
import com.bea.wlw.netui.tags.naming.FormDataNameInterceptor;
import com.bea.wlw.netui.tags.naming.IndexedNameInterceptor;
import com.bea.wlw.netui.tags.naming.NameInterceptor;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

public abstract class DataSourceTag
        extends AbstractBaseTag {

    private static final Debug debug = Debug.getInstance(DataSourceTag.class);

    /**
     * Interceptors that doNaming applies in insertion order; the list is created on the first add,
     * which the constructor already performs, so the form-data rewrite always precedes the indexed
     * one.
     */
    private List namingChain = null;
    private String dataSource = null;

    public DataSourceTag() {
        // default
        addNamingInterceptor(new FormDataNameInterceptor());
        addNamingInterceptor(new IndexedNameInterceptor(this));
    }


    /**
     * Only the data source is cleared; the naming chain is kept, so interceptors added earlier
     * still apply afterwards.
     */
    public void release() {
        super.release();
        this.dataSource = null;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return this.dataSource;
    }

    protected void addNamingInterceptor(NameInterceptor item) {
        if (namingChain == null) namingChain = new ArrayList();
        namingChain.add(item);
    }

    protected void removeNamingInterceptor(NameInterceptor item) {
        if (namingChain == null) return;
        for (int i = 0; i < namingChain.size(); i++) {
            if (namingChain.get(i) == item) {
                namingChain.remove(item);
            }
        }
    }


    /**
     * Automatically qualify this data source attribute.
     *
     * @param name the attribute to qualify.
     * @return the qualifed value.
     */
    protected String qualifyAttribute(String name) throws JspException {
        // Null passes through. A fresh FormDataNameInterceptor rewrites the name; if it throws and
        // registerTagError yields null, the name is returned unrewritten.
        if (name == null) return null;
        try {
            name = new FormDataNameInterceptor().rewriteName(name);
        } catch (Exception e) {
            String msg = "An error occurred converting the data source \"" + name + "\" into an XScript expression; " + e.toString();
            msg = registerTagError(msg);
            if (msg != null) {
                throw new JspException(msg);
            }
        }
        return name;
    }

    /**
     * Evaluate the <code>dataSource<code> attribute as an expression.
     *
     * @return the dataSource as an object.
     */
    protected Object evaluateDataSource() throws JspException {
        String s;
        String currDataSource = null;
        try {
            currDataSource = getDataSource();

            // A value that is not a whole expression but embeds one is rejected before any
            // rewriting.
            if(!isExpression(currDataSource) && containsExpression(currDataSource)) {
                s = Bundle.getString("DataSourceError", new Object[]{currDataSource});
                s = registerTagError(s);
                if (s != null) {
                    throw new JspException(s);
                }
                return null;
            }

            // The qualified form replaces the stored attribute, so later getDataSource and
            // doNaming calls see the rewritten string.
            setDataSource(qualifyAttribute(currDataSource));

            // Qualification must yield an expression; otherwise the same DataSourceError is
            // reported, quoting the original value.
            if(!isExpression(getDataSource())) {
                s = Bundle.getString("DataSourceError", new Object[]{currDataSource});
                s = registerTagError(s);
                if (s != null) {
                    throw new JspException(s);
                }
                return null;
            }
        } catch (Exception e) {
            // JspExceptions from the checks above pass through unchanged; any other failure
            // becomes a DataSourceError.
            if (e instanceof JspException) {
                throw (JspException) e;
            } else {
                s = Bundle.getString("DataSourceError", new Object[]{currDataSource});
                s = registerTagError(s);
                if (s != null) {
                    throw new JspException(s);
                } else {
                    return null;
                }
            }
        }
        return evaluateExpression(getDataSource(), "dataSource");
    }


    /**
     * Rewrite a name based on the naming chain.
     *
     * @return the rewritten name.
     */
    protected String doNaming()
            throws JspException {
        String name = getDataSource();

        if (debug.ON)
            debug.out("rewrite name \"" + name + "\" on tag of type \"" + this.getClass().getName() +
                    " with namingChain " + (namingChain != null ? "size " + namingChain.size() : "null"));

        // With no chain, the name goes straight to the inherited rewriteName.
        if (namingChain == null)
            return rewriteName(name);

        try {
            String newName = name;
            for (int i = 0; i < namingChain.size(); i++) {

                if (debug.ON)
                    debug.out("rewriteName: \"" + newName + "\" with NameInterceptor: " + namingChain.get(i).getClass().getName());

                // Each interceptor receives the previous one's output. With the default chain, the
                // form-data interceptor rewrites the data source and the indexed interceptor
                // rewrites that result.
                newName = ((NameInterceptor) namingChain.get(i)).rewriteName(newName);

                if (debug.ON)
                    debug.out("rewrite result: " + newName);
            }

            return rewriteName(newName);
        } catch (ExpressionEvaluationException ee) {
            // A failed rewrite is logged and recorded as an EvalErrorInfo for the dataSource
            // attribute. The method then falls through to return null.
            Logger.error(Bundle.getString("Tags_ExpressionQualifyingFailure", name), this.getClass());
            EvalErrorInfo info = new EvalErrorInfo();
            info.evalExcp = ee;
            info.expression = name;
            info.attr = "dataSource";
            info.tagType = getTagName();
            registerError(info);
        }
        return null;
    }
}
