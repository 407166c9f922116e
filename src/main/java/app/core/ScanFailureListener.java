/*
 * Turns a scan failure into an error result delivered under scanId through
 * CodeScanner.deliverResult.
 */
package app.core;

import com.dorletec.template.CodeScanner;

/**
 * Replies a failed scan: "unsupported" for Play services too old for the scanner (207), else
 * "failed".
 */
public final class ScanFailureListener implements ScanTask.FailureListener {
    public final CodeScanner scanner;
    public final String scanId;

    public ScanFailureListener(CodeScanner scanner, String scanId) {
        this.scanner = scanner;
        this.scanId = scanId;
    }

    @Override
    public void onFailure(Exception error) {
        // Any exception that is not a ScannerException, or that carries a different code, is
        // reported as failed with its own message.
        boolean outdated = error instanceof ScannerException && ((ScannerException) error).errorCode == 207;
        scanner.deliverResult(scanId, CodeScanner.errorResult(outdated ? "unsupported" : "failed", error.getMessage()));
    }
}
