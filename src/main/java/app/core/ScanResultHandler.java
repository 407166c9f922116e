/*
 * Casts each result to CameraScannerModule.Barcode and finds the page name of its format by
 * searching CodeScanner.barcodeFormats by value. It then delivers rawValue and that name under
 * scanId.
 */
package app.core;

import com.dorletec.template.CodeScanner;

import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies a scanned code to the page: {ok:true, rawValue, format} with the format's page name.
 */
public final class ScanResultHandler implements Consumer<Object> {
    public final int kind;
    public final CodeScanner scanner;
    public final String scanId;

    public ScanResultHandler(int kind, CodeScanner scanner, String scanId) {
        this.kind = kind;
        this.scanner = scanner;
        this.scanId = scanId;
    }

    @Override
    public void accept(Object result) {
        // A result of any other type fails this cast with ClassCastException.
        CameraScannerModule.Barcode code = (CameraScannerModule.Barcode) result;
        String format = "unknown";
        // The search is by value; with no match the format stays unknown, and if several names
        // share a value the last one seen wins, because the loop never stops early.
        for (Map.Entry<String, Integer> entry : CodeScanner.barcodeFormats.entrySet()) {
            if (entry.getValue().equals(code.format)) {
                format = entry.getKey();
            }
        }
        try {
            scanner.deliverResult(scanId,
                new JSONObject().put("ok", true).put("rawValue", code.rawValue).put("format", format));
        } catch (JSONException e) {
            // A JSON build failure is still delivered under scanId as a failed result, so the page
            // is always answered.
            scanner.deliverResult(scanId, CodeScanner.errorResult("failed", e.getMessage()));
        }
    }
}
