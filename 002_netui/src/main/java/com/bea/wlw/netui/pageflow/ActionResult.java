package com.bea.wlw.netui.pageflow;

import org.apache.struts.action.ActionMapping;

/**
 * The action that an {@link ActionResolver} found.
 */
public class ActionResult
{
    private ActionMapping _mapping;

    public ActionResult( ActionMapping mapping )
    {
        _mapping = mapping;
    }

    public ActionMapping getActionMapping()
    {
        return _mapping;
    }
}
