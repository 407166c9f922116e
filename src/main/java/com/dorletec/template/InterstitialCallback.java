/*
 * Full-screen callback for the activity's interstitial; both paths clear activity.interstitialAd
 * and end by calling onFullScreenAdFinished.
 */
package com.dorletec.template;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.json.JSONObject;

import app.core.PageAdEventTask;

// Clears the interstitial state once an interstitial closes or fails to show,
// tells the page and lets the activity continue.
public final class InterstitialCallback extends FullScreenContentCallback {
    public final WebViewActivity activity;

    public InterstitialCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        activity.interstitialAd = null;
        // Only a real close records this time; a show failure leaves it unchanged.
        activity.lastInterstitialClosedAt = System.currentTimeMillis();
        // quote turns the type into a JSON string literal, quotes included, for the page event
        // task.
        String type = JSONObject.quote("interstitial");
        activity.runOnUiThread(new PageAdEventTask(activity, type, false));
        activity.onFullScreenAdFinished();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        activity.interstitialAd = null;
        WebViewActivity.reportAdShowFailed(activity, "interstitial", "show_failed");
        activity.onFullScreenAdFinished();
    }
}
