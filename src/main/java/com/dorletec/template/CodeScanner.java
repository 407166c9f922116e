/*
 * Turns the page's scan options into a format bitmask and runs a scan through the Play services
 * code scanner module. startScan checks the installed Play services version first: an old one is
 * logged and yields an already-failed task, otherwise the scanner feature is requested and chained
 * into a continuation on the scanner client. Success, failure and cancel listeners are attached to
 * that one task, each bound to the same scan id. deliverResult clears busy before forwarding a
 * reply to the result callback.
 */
package com.dorletec.template;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.BarcodeScannerClient;
import app.core.ModuleFeatures;
import app.core.PlayServicesUtil;
import app.core.ScanCancelListener;
import app.core.ScanFailureListener;
import app.core.ScanOptions;
import app.core.ScanReplyCallback;
import app.core.ScanResultHandler;
import app.core.ScanTask;
import app.core.ScannerContinuation;
import app.core.ScannerException;
import app.core.ScannerModuleClient;
import app.core.SuccessListenerAdapter;
import app.core.TaskUtils;
import app.core.UiExecutor;
import app.core.UiExecutors;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

// Scans a barcode or QR code when a page calls `window.AppMint.scanCode` and
// replies through the result callback.
public final class CodeScanner {
    /**
     * Cleared by deliverResult before each reply is passed on.
     */
    public boolean busy;
    public final Activity activity;
    public final ScanReplyCallback resultCallback; // called with `(scanId, payload)`

    public CodeScanner(Activity activity, ScanReplyCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
    }

    /**
     * Builds the scanner options from the page's option bag: the requested
     * formats OR-ed together (0 when none is known), manual input and auto zoom.
     */
    public static ScanOptions parseOptions(JSONObject options) {
        JSONArray requested = options.optJSONArray("formats");
        ArrayList<Integer> formats = new ArrayList<>();
        if (requested != null) {
            int n = requested.length();
            for (int i = 0; i < n; i++) {
                // Entries are trimmed and lowercased, so " QR_Code " matches qr_code; names not in
                // the map are skipped silently.
                String name = StringsKt.trim(requested.optString(i)).toString().toLowerCase(Locale.ROOT);
                // barcodeFormats' keys are all lowercase.
                Integer format = barcodeFormats.get(name);
                if (format != null) formats.add(format);
            }
        }
        int format;
        if (formats.isEmpty()) {
            format = 0;
        } else {
            // The flags are OR-ed, so ["qr_code", "ean_13"] gives 256 | 32 = 288, and a repeated
            // name changes nothing.
            format = formats.get(0);
            for (int f : CollectionsKt.toIntArray(CollectionsKt.drop(formats, 1))) format |= f;
        }
        // When the page omits them, manualInput defaults to false and autoZoom to true.
        return new ScanOptions(
            format,
            options.optBoolean("manualInput", false),
            options.optBoolean("autoZoom", true));
    }

    /**
     * Runs one scan for scanId; the outcome reaches the page only through the listeners attached
     * at the end, never as a return value.
     */
    public final void startScan(BarcodeScannerClient scanner, String scanId) {
        Context context = scanner.context;
        ScanTask task;
        // Older Play services builds have no code scanner module.
        if (PlayServicesUtil.getApkVersion(context) < 221500000) {
            // The event is logged with both the elapsed-realtime clock and wall-clock time before
            // the failed task is built.
            scanner.logEvent(207, SystemClock.elapsedRealtime(), System.currentTimeMillis());
            task = TaskUtils.forException(new ScannerException(
                "Code scanner module is not supported on current Google Play Services version, please upgrade.",
                207));
        } else {
            Api api = ScannerModuleClient.API;
            GoogleApi.Settings settings = GoogleApi.Settings.DEFAULT_SETTINGS;
            Api.ApiOptions.NoOptions noOptions = Api.ApiOptions.NO_OPTIONS;
            task = new ScannerModuleClient(context, null, api, noOptions, settings)
                .requestFeature(ModuleFeatures.SCANNER)
                .then(new ScannerContinuation(scanner, 16));
        }
        // Success and failure listeners run on the main executor; every listener gets this scanner
        // and the scan id, so its reply is keyed to the right page request.
        UiExecutor executor = UiExecutors.MAIN;
        task.addSuccessListener(executor, new SuccessListenerAdapter(new ScanResultHandler(0, this, scanId), 2));
        task.addFailureListener(executor, new ScanFailureListener(this, scanId));
        task.addCancelListener(new ScanCancelListener(this, scanId));
    }

    /* The script the bridge injects on each page load. `scanCode` funnels the
     * whole request into one native call keyed by a fresh id; the reply
     * settles the promise. */
    public static final String scanScript = "(function(){\n"
        + "  if (!window.DorleTec || typeof window.DorleTec.scanCode !== 'function') return;\n"
        + "  var A = window.AppMint = window.AppMint || {};\n"
        + "  if (A.scanCode) return;\n"
        + "  var R = window.__appmintReplies = window.__appmintReplies || {};\n"
        + "  A.scanCode = function(options){\n"
        + "    return new Promise(function(resolve){\n"
        + "      var id = 'scan_' + Math.random().toString(36).slice(2) + Date.now();\n"
        + "      R[id] = resolve;\n"
        + "      try { window.DorleTec.scanCode(JSON.stringify(options || {}), id); }\n"
        + "      catch (e) { delete R[id]; resolve({ ok:false, code:'failed', message:String(e) }); }\n"
        + "    });\n"
        + "  };\n"
        + "})();";

    public static final class ScannerScripts {
        /**
         * Returns the shared scanScript.
         */
        public static String getScript() {
            return CodeScanner.scanScript;
        }
    }

    // Maps the JS barcode format names to their bit flags.
    public static final Map<String, Integer> barcodeFormats = MapsKt.mapOf(new Pair[]{
        new Pair<>("qr_code", 256),
        new Pair<>("aztec", 4096),
        new Pair<>("codabar", 8),
        new Pair<>("code_39", 2),
        new Pair<>("code_93", 4),
        new Pair<>("code_128", 1),
        new Pair<>("data_matrix", 16),
        new Pair<>("ean_8", 64),
        new Pair<>("ean_13", 32),
        new Pair<>("itf", 128),
        new Pair<>("pdf417", 2048),
        new Pair<>("upc_a", 512),
        new Pair<>("upc_e", 1024)});

    // Failure reply shape `{ok:false, code, message}`.
    public static JSONObject errorResult(String code, String message) {
        // With a null message, org.json drops the key, so the reply then carries only ok and code.
        try {
            return new JSONObject().put("ok", false).put("code", code).put("message", message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * busy is already false when the callback runs.
     */
    public final void deliverResult(String scanId, JSONObject result) {
        busy = false;
        resultCallback.invoke(scanId, result);
    }

    /**
     * Rethrows any Throwable without declaring it, so JSON's checked exception passes out
     * unchanged.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
