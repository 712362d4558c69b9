/*
 * Keeps the forward, form bean and action mapping of an earlier page so that page can be rebuilt
 * later. Each value can be replaced on its own through a setter. It is Serializable, like
 * PreviousActionInfo, so it can be stored wherever objects are serialized.
 */
package com.bea.wlw.netui.pageflow;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Memento class that holds the information needed to reconstruct the previous page.
 */
class PreviousPageInfo implements Serializable {
    private ActionForward _forward;
    private ActionForm _form;
    private ActionMapping _mapping;

    /**
     * Keeps the three references as given, with no copies and no null checks; any of them may be
     * null.
     */
    public PreviousPageInfo(ActionForward forward, ActionForm form, ActionMapping mapping) {
        _form = form;
        _mapping = mapping;
        _forward = forward;
    }

    public ActionForm getForm() {
        return _form;
    }

    public void setForm(ActionForm form) {
        _form = form;
    }

    public ActionMapping getMapping() {
        return _mapping;
    }

    public void setMapping(ActionMapping mapping) {
        _mapping = mapping;
    }

    public ActionForward getForward() {
        return _forward;
    }

    public void setForward(ActionForward forward) {
        _forward = forward;
    }
}
