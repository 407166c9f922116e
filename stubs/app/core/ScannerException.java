// Stand-in for the scanner library's error: a message and a numeric code.
package app.core;

public final class ScannerException extends Exception {
    public final int errorCode;

    public ScannerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
