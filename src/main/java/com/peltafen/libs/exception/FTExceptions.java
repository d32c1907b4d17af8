/*
 * Checked exception that wraps an ErrorCode and takes its message from it. Replacing the code
 * through setErrorCode changes the message, and a null code makes getMessage throw
 * NullPointerException.
 */
package com.peltafen.libs.exception;

public class FTExceptions extends Exception {
    private static final long serialVersionUID = 1L;
    private ErrorCode errorCode;

    public FTExceptions(ErrorCode errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return errorCode.getMessage();
    }
}
