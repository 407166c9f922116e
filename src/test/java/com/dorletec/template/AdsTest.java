package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsTest extends AppTestSupport {
    private List<String> phases(String type) throws Exception {
        List<String> phases = new java.util.ArrayList<>();
        for (JSONObject event : events(WebViewActivity.AD_EVENT)) {
            if (event.getString("type").equals(type)) {
                phases.add(event.getString("phase"));
            }
        }
        return phases;
    }

    @Test
    public void configTellsTheControlAndEachFormat() throws Exception {
        JSONObject config = new JSONObject(bridge.adsConfig());
        assertEquals("developer", config.getString("control"));
        assertTrue(config.getJSONObject("formats").getJSONObject("interstitial").getBoolean("available"));
        // The app-open ad was loaded when the activity resumed.
        assertTrue(config.getJSONObject("formats").getJSONObject("app_open").getBoolean("ready"));
        assertFalse(config.getJSONObject("formats").getJSONObject("rewarded").getBoolean("ready"));
    }

    @Test
    public void interstitialLoadsThenShows() throws Exception {
        bridge.adsLoad("interstitial", "load1");
        idle();
        assertTrue(adReply("load1").getBoolean("ok"));
        assertTrue(bridge.adsIsReady("interstitial"));
        bridge.adsShow("interstitial", "show1", true);
        idle();
        JSONObject shown = adReply("show1");
        assertTrue(shown.getBoolean("shown"));
        assertEquals(List.of("loaded", "shown", "dismissed"), phases("interstitial"));
        assertNull(activity.adManager.interstitial);
        assertFalse(activity.adManager.paused);
        // A minute must pass before the next interstitial counts as ready.
        bridge.adsLoad("interstitial", "load2");
        idle();
        assertFalse(bridge.adsIsReady("interstitial"));
    }

    @Test
    public void rewardedShownWithoutTapAsksFirstThenTellsTheReward() throws Exception {
        bridge.adsLoad("rewarded", "load");
        idle();
        bridge.adsShow("rewarded", "show", false);
        idle();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(intro);
        assertTrue(activity.adManager.dialogShown);
        assertTrue(scripts(JSONObject.quote("show")).isEmpty());
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject reply = adReply("show");
        assertTrue(reply.getBoolean("ok") && reply.getBoolean("rewarded"));
        assertEquals(List.of("loaded", "shown", "reward", "dismissed"), phases("rewarded"));
    }

    @Test
    public void declinedIntroRepliesCancelled() throws Exception {
        bridge.adsLoad("rewarded_interstitial", "load");
        idle();
        bridge.adsShow("rewarded_interstitial", "show", false);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancelled", adReply("show").getString("code"));
        assertTrue(bridge.adsIsReady("rewarded_interstitial"));
    }

    @Test
    public void twoLoadsInFlightAreEachAnsweredOnce() throws Exception {
        bridge.adsLoad("rewarded_interstitial", "first");
        bridge.adsLoad("rewarded_interstitial", "second");
        idle();
        assertTrue(adReply("first").getBoolean("ok"));
        assertTrue(adReply("second").getBoolean("ok"));
        assertEquals(List.of("loaded"), phases("rewarded_interstitial"));
    }

    @Test
    public void blockedCallsAndFailedLoadsReplyTheirReason() throws Exception {
        bridge.adsLoad("popup", "unknown");
        bridge.adsShow("rewarded", "notReady", true);
        idle();
        assertEquals("unknown_type", adReply("unknown").getString("code"));
        assertEquals("not_ready", adReply("notReady").getString("code"));

        restart("{\"rewardedEnabled\": false, \"mrecAdId\": \"  \", \"interstitialAdId\": \"bad-unit\"}");
        bridge.adsLoad("rewarded", "off");
        bridge.adsSlotAttach("slot", "mrec", 300, "unset");
        bridge.adsLoad("interstitial", "bad");
        idle();
        assertEquals("disabled", adReply("off").getString("code"));
        assertEquals("disabled", adReply("unset").getString("code"));
        JSONObject bad = adReply("bad");
        assertEquals("invalid_unit", bad.getString("code"));
        assertEquals(1, bad.getInt("adCode"));
        assertEquals("failed", phases("interstitial").get(0));

        activity.billing.setPurchasedForTest(true);
        restart("{}");
        waitFor(() -> activity.adFree);
        bridge.adsLoad("interstitial", "paid");
        idle();
        assertEquals("ad_free", adReply("paid").getString("code"));

        restart("{\"adControl\": \"automatic\"}");
        bridge.adsLoad("rewarded", "auto1");
        bridge.adsShow("interstitial", "auto2", true);
        bridge.adsSlotAttach("slot", "banner", 320, "auto3");
        idle();
        for (String id : new String[] {"auto1", "auto2", "auto3"}) {
            assertEquals("automatic_mode", adReply(id).getString("code"));
        }
        assertEquals("automatic", new JSONObject(bridge.adsConfig()).getString("control"));
    }

    @Test
    public void bannerAttachesFollowsItsSlotAndDetaches() throws Exception {
        bridge.adsSlotAttach("slot1", "banner", 320, "attach");
        idle();
        assertEquals(50, adReply("attach").getInt("height"));
        AdView view = activity.adManager.banners.get("slot1").view;
        assertEquals(activity.root, view.getParent());
        assertEquals(1, view.loads);
        assertEquals(View.GONE, view.getVisibility());
        float scale = activity.adManager.contentScale();
        bridge.adsSlotRect("slot1", 10, 200, 320, 50, true);
        idle();
        assertEquals(10 * scale, view.getX(), 0.01);
        assertEquals(200 * scale, view.getY(), 0.01);
        assertEquals(View.VISIBLE, view.getVisibility());
        bridge.adsSlotRect("slot1", 10, -400, 320, 50, false);
        idle();
        assertEquals(View.GONE, view.getVisibility());
        bridge.adsSlotDetach("slot1");
        idle();
        assertNull(view.getParent());
        assertTrue(view.destroyed);
        assertTrue(activity.adManager.banners.isEmpty());

        bridge.adsSlotAttach("slot2", "mrec", 300, "mrec");
        idle();
        assertEquals(250, adReply("mrec").getInt("height"));
    }

    @Test
    public void appOpenShowsOnReturnUnlessTurnedOff() throws Exception {
        assertNotNull(activity.adManager.appOpen);
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed"), phases("app_open"));
        // The shown ad is spent: the next return loads a fresh one, the one after shows it.
        controller.pause().resume();
        idle();
        bridge.adsAppOpenEnable(false);
        controller.pause().resume();
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed", "loaded"), phases("app_open"));
    }

    @Test
    public void automaticInterstitialShowsOnMovingToAnotherPage() throws Exception {
        restart("{\"adControl\": \"automatic\"}");
        waitFor(() -> activity.interstitialAd != null);
        assertNotNull(activity.interstitialAd);
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageStarted(activity.webView, "https://www.example.com/", null);
        assertNotNull(activity.interstitialAd);
        client.onPageStarted(activity.webView, "https://www.example.com/shop", null);
        idle();
        assertEquals(List.of("shown", "dismissed"), phases("interstitial"));
        assertTrue(activity.lastInterstitialClosedAt > 0);
        // The next one is loaded, but waits a minute after the last one closed.
        assertNotNull(activity.interstitialAd);
        client.onPageStarted(activity.webView, "https://www.example.com/contact", null);
        idle();
        assertEquals(2, phases("interstitial").size());
    }
}
