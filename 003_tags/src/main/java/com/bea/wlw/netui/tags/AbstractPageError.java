/*
 * Base error record holding an error number and the reporting tag's type.
 */
package com.bea.wlw.netui.tags;

public abstract class AbstractPageError {
    public int errorNo;
    public String tagType;
}
