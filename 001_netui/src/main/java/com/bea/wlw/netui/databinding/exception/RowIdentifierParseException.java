package com.bea.wlw.netui.databinding.exception;

/**
 * An exception thrown when the RowIdentifierFactory encouters an error parsing a row
 * identifier expression.
 *
 */
public class RowIdentifierParseException
        extends RuntimeException {

    /**
     * Create a new, empty, RowIdentifyParseException.
     */
    public RowIdentifierParseException() {
        // Extends RuntimeException, so callers need not declare or catch it.
        super();
    }

    /**
     * Create a new RowIdentifierParseException with a detail message.
     * @param msg The detail message.
     */
    public RowIdentifierParseException(String msg) {
        super(msg);
    }

    /**
     * Create a new RowIdentifierParseException from another Exception.
     * @param exception The wrapped Exception.
     */
    public RowIdentifierParseException(Throwable exception) {
        super(exception);
    }

    /**
     * Create a new RowIdentifierParseException with a detail message and from another
     * exception.
     * @param msg The detail message.
     * @param exception The wrapped Exception.
     */
    public RowIdentifierParseException(String msg, Throwable exception) {
        // Both are kept: getMessage returns msg and getCause returns the wrapped exception.
        super(msg, exception);
    }
}
