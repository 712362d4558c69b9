package com.bea.wlw.netui.tags;

import java.util.ArrayList;

/**
 * ErrorReporter is used to collect errors which occurred in the jsp during parsing
 * and report them at doEndTag() time.
 */
public interface ErrorReporter {

    /**
     * Shared identifier for container errors; code that reads or writes it should use this
     * constant rather than repeat its text.
     */
    public static final String CONTAINER_ERRORS = "_netui.ErrorReporter";

    /**
     * Adds an error to the reporter.
     *
     * @param error the error to add
     */
    public void addError(AbstractPageError error);

    /**
     * Returns true to indicate the error reporter cares about errors being added
     * to it.
     *
     * @return true if the receiver wants to have errors reported on it.
     */
    public boolean isReporting();

    /**
     * Returns the errors.
     *
     * @return a list of AbstractPageError objects.
     */
    public ArrayList returnErrors();
}
