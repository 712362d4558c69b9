/*
 * Stores optional CSS class names for a table and its rows, and appends each one to a caller's
 * buffer as an HTML class attribute.
 */
package com.bea.wlw.netui.tags.databinding.base.style;

import com.bea.wlw.netui.util.debug.Debug;

/**
 * Holds the table and row style classes and renders them as
 * <code>class</code> attributes.
 */
public abstract class AbstractStyleContext  {
    private static final Debug debug = Debug.getInstance(AbstractStyleContext.class);

    /**
     * Both classes stay null until set, and a null class renders no attribute at all.
     */
    private String tableClass = null;
    private String rowClass = null;

    public AbstractStyleContext() {}

    public void setTableClass(String tableClass) { this.tableClass = tableClass; }
    public String getTableClass() { return this.tableClass; }
    
    public void setRowClass(String rowClass) { this.rowClass = rowClass; }
    public String getRowClass() { return this.rowClass; }

    public void renderTableStyle(StringBuffer buf) {
        renderStyle(buf, getTableClass());
    }
    
    public void renderRowStyle(StringBuffer buf) {
        renderStyle(buf, getRowClass());
    }
    
    /**
     * For style "grid" this appends ` class="grid"` with a leading space, so it can follow a tag
     * name or an earlier attribute directly. A null style returns before logging and leaves the
     * buffer unchanged.
     */
    protected void renderStyle(StringBuffer buf, String style) {
        if (style == null) return;
        if (debug.ON) {
            debug.out("renderStyle: " + style);
        }
        buf.append(" class=\"");
        buf.append(style);
        buf.append("\"");
    }
}
