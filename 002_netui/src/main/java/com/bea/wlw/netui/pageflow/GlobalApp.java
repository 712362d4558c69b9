package com.bea.wlw.netui.pageflow;

/**
 * The controller of the whole application, the class <code>global.Global</code>; one instance
 * is created for each session, and it is never nested.
 */
public abstract class GlobalApp
    extends FlowController
{
}
