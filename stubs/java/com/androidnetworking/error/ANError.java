// Stand-in for Fast Android Networking, written for this project: only what the app calls.
package com.androidnetworking.error;

/** A failed request: HTTP status >= 400 (errorCode is the status), IO error or unparsable body (errorCode 0). */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ANError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ANError(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
