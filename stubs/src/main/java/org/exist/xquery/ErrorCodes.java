/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import org.exist.dom.QName;

/**
 * XQuery error codes.
 */
public final class ErrorCodes {

    /**
     * The calling user lacks the permission that the function needs.
     */
    public static final ErrorCode EXXQDY0005 = new ErrorCode(new QName("EXXQDY0005", ""), "The user does not have the required permission");

    /**
     * A value does not match the type that a signature declares for it.
     */
    public static final ErrorCode XPTY0004 = new ErrorCode(new QName("XPTY0004", ""), "The value does not match the required type");

    private ErrorCodes() {
    }

    /**
     * An error code, named by a QName; the description is given for the reader and not kept.
     */
    public static class ErrorCode {

        private final QName errorQName;

        public ErrorCode(final QName errorQName, final String description) {
            // These codes have no namespace here, while eXist puts XPTY0004 in the W3C error
            // namespace and its EX codes in its own.
            this.errorQName = errorQName;
        }

        public QName getErrorQName() {
            return errorQName;
        }
    }
}
