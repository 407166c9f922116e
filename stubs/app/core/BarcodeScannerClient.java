// Stand-in for the scanner library's client: its context and options, and the scan it starts on
// the camera scanner module.
package app.core;

import android.content.Context;
import android.util.Log;

public final class BarcodeScannerClient {
    public final Context context;
    public final ScanOptions options;

    public BarcodeScannerClient(Context context, ScanOptions options) {
        this.context = context;
        this.options = options;
    }

    public void logEvent(int code, long elapsedRealtime, long wallTime) {
        Log.i("CodeScanner", "event " + code + " at " + elapsedRealtime + " (" + wallTime + ")");
    }

    public ScanTask scan() {
        return CameraScannerModule.scan(options);
    }
}
