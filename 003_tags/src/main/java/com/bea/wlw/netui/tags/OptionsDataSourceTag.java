/*
 * Adds an optionsDataSource attribute that must qualify to an expression. It is evaluated as soon
 * as it is set, and the result is cached.
 */
package com.bea.wlw.netui.tags;

import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;

public abstract class OptionsDataSourceTag
        extends DefaultableDataSourceTag {
    private static final Debug debug = Debug.getInstance(OptionsDataSourceTag.class);

    private String optionsDataSource;
    /**
     * Separate from the parent's private results field, so default and options values are cached
     * independently.
     */
    private Object results;

    /**
     * Accessor for "optionsDataSource" property.
     *
     * @return the optionsDataSource
     */
    public String getOptionsDataSource() {
        return this.optionsDataSource;
    }

    /**
     * Accessor for "optionsDataSource" property.
     *
     * @param optionsDataSource the bound list of options
     */
    public void setOptionsDataSource(String optionsDataSource) throws JspException {
        this.optionsDataSource = optionsDataSource;

        // evaluated for each value now
        results = evaluateOptionsDataSourceExpression();
    }


    protected Object evaluateOptionsDataSource() throws JspException {
        return results;
    }

    private Object evaluateOptionsDataSourceExpression() throws JspException {
        String s;

        // The stored attribute is overwritten with its qualified form, so getOptionsDataSource and
        // the error message below show the rewritten string.
        optionsDataSource = qualifyAttribute(optionsDataSource);

        if (!isExpression(optionsDataSource)) {
            s = "Could not evaluate the String \"" + getOptionsDataSource() + "\" as an options data source; it is not an expression";
            s = registerTagError(s);
            // If registerTagError yields null, no exception is thrown and the cached result
            // becomes null.
            if (s != null) throw new JspException(s);
            return null;
        }

        return evaluateExpression(optionsDataSource, "optionsDataSource");
    }

    public void release() {
        super.release();
        optionsDataSource = null;
        results = null;
    }
}
