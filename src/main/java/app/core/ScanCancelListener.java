/*
 * Routes a cancelled scan into CodeScanner.deliverResult under the same scanId used for success
 * and failure, with error code cancelled, so the page's promise settles on every outcome.
 */
package app.core;

import com.dorletec.template.CodeScanner;

/**
 * Replies a scan the person cancelled.
 */
public final class ScanCancelListener implements ScanTask.CancelListener {
    public final CodeScanner scanner;
    public final String scanId;

    public ScanCancelListener(CodeScanner scanner, String scanId) {
        this.scanner = scanner;
        this.scanId = scanId;
    }

    @Override
    public void onCanceled() {
        scanner.deliverResult(scanId, CodeScanner.errorResult("cancelled", "The scan was cancelled."));
    }
}
