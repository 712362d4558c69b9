/*
 * Error record carrying a plain text message.
 */
package com.bea.wlw.netui.tags;

public class TagErrorInfo extends AbstractPageError {
    public String message;
}
