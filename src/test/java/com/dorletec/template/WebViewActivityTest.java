/*
 * Checks startup: the activity loads the configured site with JavaScript and DOM storage on and
 * the bridge registered, and each finished page gets the ad, scanner and file-system scripts
 * evaluated again.
 */
package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends AppTestSupport {
    @Test
    public void opensTheSiteWithTheBridgeAndInjectsTheScriptsOnEachPage() {
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("https://www.example.com/", web.getLastLoadedUrl());
        assertNotNull(bridge);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        // Clearing first proves the three scripts come from this onPageFinished call and not from
        // launch.
        RecordingWebView.scripts.clear();
        web.getWebViewClient().onPageFinished(activity.webView, "https://www.example.com/");
        assertTrue(RecordingWebView.scripts.contains(AdManager.adsScript));
        assertTrue(RecordingWebView.scripts.contains(CodeScanner.scanScript));
        assertTrue(RecordingWebView.scripts.contains(FileSystemBridge.BRIDGE_SCRIPT));
    }
}
