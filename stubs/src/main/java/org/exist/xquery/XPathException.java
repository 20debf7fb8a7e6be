/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery;

import javax.annotation.Nullable;

/**
 * An error raised by a function. Its message reads "prefix:code message" when it has an error code.
 */
public class XPathException extends Exception {

    @Nullable private final ErrorCodes.ErrorCode errorCode;

    public XPathException(final BasicFunction function, final ErrorCodes.ErrorCode errorCode, final String message) {
        // The function is ignored, so no source position is recorded, whereas eXist takes the line
        // and column from the expression.
        this(errorCode, message, null);
    }

    public XPathException(final BasicFunction function, final String message) {
        this(null, message, null);
    }

    public XPathException(final BasicFunction function, final ErrorCodes.ErrorCode errorCode, final Throwable cause) {
        this(errorCode, cause.getMessage(), cause);
    }

    private XPathException(@Nullable final ErrorCodes.ErrorCode errorCode, final String message, @Nullable final Throwable cause) {
        super(errorCode == null ? message : errorCode.getErrorQName() + " " + message, cause);
        this.errorCode = errorCode;
    }

    @Nullable
    public ErrorCodes.ErrorCode getErrorCode() {
        return errorCode;
    }
}
