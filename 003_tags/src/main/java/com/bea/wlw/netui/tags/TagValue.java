/*
 * Get and set pair for a tag's value object.
 */
package com.bea.wlw.netui.tags;

public interface TagValue {

    public Object getTagValue();

    public void setTagValue(Object item);
}
