/*
 * Adds a defaultValue attribute that is evaluated once, when it is set, and cached for subclasses.
 */
package com.bea.wlw.netui.tags;

import com.bea.wlw.netui.util.debug.Debug;

public abstract class DefaultableDataSourceTag
        extends DataSourceTag {

    private static final Debug debug = Debug.getInstance(DefaultableDataSourceTag.class);

    private String defaultValue = null;
    /**
     * Cached result of the last setDefaultValue; release resets it to null.
     */
    private Object results;

    public String getDefaultValue() {
        return defaultValue;

    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;

        // evaluated for each value now
        results = evaluateDefaultValueExpression();
    }

    public void release() {
        super.release();
        defaultValue = null;
        results = null;
    }


    /**
     * Returns the cached value without evaluating again.
     */
    protected Object evaluateDefaultValue() {
        return results;
    }


    private Object evaluateDefaultValueExpression() {
        Object result = null;
        // An expression is evaluated under the attribute name defaultValue; any other string,
        // including null, is returned as given.
        if (isExpression(defaultValue)) {
            result = evaluateExpression(defaultValue, "defaultValue");
        } else {
            // If no expression then just treat as plain string
            result = defaultValue;
        }
        return result;
    }
}
