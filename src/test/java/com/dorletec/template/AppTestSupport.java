/*
 * Base class for the app's Robolectric tests. Before each test it fakes an installed Play Services
 * package, builds and resumes WebViewActivity, fetches the Java object the page sees as its bridge
 * and drains the main looper. The RecordingWebView shadow, applied through @Config, logs every
 * script passed to evaluateJavascript in one static list. Tests learn what the app told the page
 * by searching that list, and adReply and events parse the JSON out of those scripts. restart
 * swaps in a merged config and looks the bridge up again itself.
 */
package com.dorletec.template;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Launches WebViewActivity and reads what it hands the page: replies and events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
public abstract class AppTestSupport {
    /** Keeps every script the app runs in the page, not only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every shadow instance and every test in the JVM. launch
         * clears it before each test; otherwise replies left by earlier tests would break
         * adReply's exactly-one check.
         */
        public static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Passing the call on keeps the base shadow's behaviour, so this shadow only adds the
            // recording.
            super.evaluateJavascript(script, callback);
        }
    }

    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;
    protected WebViewActivity.Bridge bridge;

    @Before
    public void launch() {
        RecordingWebView.scripts.clear();
        // Tests need the package present, because the scanner answers unsupported once it is
        // removed, as CodeScannerTest shows.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.setLongVersionCode(232400000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .installPackage(playServices);
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        // The bridge can only be read after setup, once the activity has added it to its WebView.
        bridge = bridge();
        idle();
    }

    protected WebViewActivity.Bridge bridge() {
        // Gives null if no interface was added under DorleTec, and a ClassCastException if one of
        // another type was.
        return (WebViewActivity.Bridge) ((ShadowWebView) shadowOf(activity.webView)).getJavascriptInterface("DorleTec");
    }

    /** Restarts the activity's page on a config of the test's own, built on the shipped one. */
    protected void restart(String changes) throws Exception {
        // The keys in changes replace whole top-level values of the shipped config. Passing pages
        // therefore swaps the entire pages array rather than merging entries into it.
        JSONObject json = new JSONObject(new String(activity.getAssets().open(AppConfig.FILE).readAllBytes()));
        JSONObject extra = new JSONObject(changes);
        for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, extra.get(key));
        }
        activity.start(new AppConfig(json));
        // The bridge is fetched again after start, so tests use whatever interface the restarted
        // page registered.
        bridge = bridge();
        idle();
    }

    protected static void idle() {
        // Runs every task already posted to the paused main looper. Work posted from other threads
        // arrives only later, which waitFor covers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, as the billing answer comes from its own thread. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds. It then returns quietly
        // even if the condition never held, so the caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected static List<String> scripts(String part) {
        return RecordingWebView.scripts.stream().filter(s -> s.contains(part)).collect(Collectors.toList());
    }

    /** The one reply the page's ad promise under id received. */
    protected static JSONObject adReply(String id) throws Exception {
        // Looks for resolve calls whose first argument is the quoted id. The comma and space after
        // it keep id a from matching a script for id ab.
        List<String> found = scripts(".resolve(" + JSONObject.quote(id) + ", ");
        if (found.size() != 1) {
            throw new AssertionError(found.size() + " replies for " + id);
        }
        String script = found.get(0);
        // The second argument is a JSON string literal holding the reply text. The tokenizer reads
        // that one value, which unescapes it and ignores the closing parenthesis after it. The
        // text is then parsed again into an object.
        String json = (String) new JSONTokener(script.substring(script.indexOf(", ") + 2)).nextValue();
        return new JSONObject(json);
    }

    /** The details of the window events of that name, in order. */
    protected static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> details = new ArrayList<>();
        for (String script : scripts("new CustomEvent(" + JSONObject.quote(name))) {
            // Reads one JSON value after the eight characters of "detail: ". The tokenizer stops
            // at the object's closing brace, so the rest of the script is ignored, and the cast
            // fails if detail is not an object.
            details.add((JSONObject) new JSONTokener(script.substring(script.indexOf("detail: ") + 8)).nextValue());
        }
        return details;
    }
}
