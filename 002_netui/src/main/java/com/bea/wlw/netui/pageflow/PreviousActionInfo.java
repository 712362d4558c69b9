/*
 * Keeps the form bean and action URI of an earlier action so that action can be rebuilt later.
 * Both values can be replaced through the setters. It is Serializable, so it can be stored
 * wherever objects are serialized.
 */
package com.bea.wlw.netui.pageflow;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;

/**
 * Memento class that holds the information needed to reconstruct the previous page's action.
 */
class PreviousActionInfo implements Serializable {
    private ActionForm _form;
    private String _actionURI;

    /**
     * Keeps both references as given, with no null checks.
     */
    public PreviousActionInfo(ActionForm form, String actionURI) {
        _form = form;
        _actionURI = actionURI;
    }

    public ActionForm getForm() {
        return _form;
    }

    public void setForm(ActionForm form) {
        _form = form;
    }

    public String getActionURI() {
        return _actionURI;
    }

    public void setActionURI(String actionURI) {
        _actionURI = actionURI;
    }
}
