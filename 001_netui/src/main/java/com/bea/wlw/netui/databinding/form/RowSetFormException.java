package com.bea.wlw.netui.databinding.form;

/**
 * This Exception is raised during various lifecycle phases of
 * RowSetForm processing.  Check the Exceptions detail message for
 * the exact cause of the error.  You will generally receive this
 * type when an error occurred either applying the values from a
 * FormBean to a RowSet or initializing a FormBean from a row in
 * a RowSet.
 */
public class RowSetFormException
        extends Exception {

    /**
     * Creates a new empty RowSetFormException.
     */
    public RowSetFormException() {
        super();
    }

    /**
     * Creates a new RowSetFormException with a detail message.
     * @param msg The detail message for the RowSetFormException.
     */
    public RowSetFormException(String msg) {
        super(msg);
    }

    /**
     * Creates a new RowSetFormException from another exception.
     * @param nested The exception that caused this one to be thrown.
     */
    public RowSetFormException(Throwable nested) {
        super(nested);
    }

    /**
     * Creates a new RowSetFormException with a nested Exception and a
     * detail message.
     * @param msg The detail message for the RowSetFormException.
     * @param nested The exception that caused this one to be thrown.
     */
    public RowSetFormException(String msg, Throwable nested) {
        super(msg, nested);
    }

    /**
     * Sets the localized message
     * @param localizedMessage
     */
    public void setLocalizedMessage(String localizedMessage) {
        // Stored apart from the detail message: getMessage still returns the original text, while
        // getLocalizedMessage returns this one.
        this.localizedMessage = localizedMessage;
    }

    /**
     * If this Exception has been given a localized String message, then
     * this method will return it.  Otherwise, it returns the results of
     * {@link Exception#getMessage}.
     */
    public String getLocalizedMessage() {
        // Falls back to getMessage whenever no localized message was set, or it was set to null.
        return (localizedMessage != null) ? localizedMessage : getMessage();
    }

    private String localizedMessage = null;
}
