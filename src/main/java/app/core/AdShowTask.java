/*
 * Checks a show request against AdManager's block reason and readiness. It then either opens the
 * ad at once or, for the two rewarded formats shown without a tap, waits for the intro dialog
 * first. show() attaches one FullScreenContentCallback and, for rewarded formats, a reward
 * listener; both report to the manager's eventSink and finally to the caller through replySink.
 * The manager's paused flag is raised just before the ad is shown and lowered when it closes or
 * fails to show. The rewardEarned field carries what the reward listener saw over to the dismissal
 * reply.
 */
package app.core;

import android.app.AlertDialog;

import com.dorletec.template.AdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one loaded full-screen ad for the page, on the main thread. A rewarded format shown with no
 * tap under way first asks the person through an intro dialog. The page hears "shown", "reward" and
 * "dismissed" (or "failed") events, and the caller gets its reply once the ad closes.
 */
public final class AdShowTask implements Runnable {
    public final AdManager manager;
    public final String type;
    public final boolean gesture;
    public final String callbackId;
    /**
     * Set by the reward listener and read when the ad closes, so the reply tells whether a reward
     * was earned during this show.
     */
    private boolean rewardEarned;

    public AdShowTask(AdManager manager, String type, boolean gesture, String callbackId) {
        this.manager = manager;
        this.type = type;
        this.gesture = gesture;
        this.callbackId = callbackId;
    }

    /**
     * A null callbackId means no promise waits; page events are still sent.
     */
    private void reply(JSONObject result) {
        if (callbackId != null) {
            manager.replySink.invoke(callbackId, result);
        }
    }

    @Override
    public void run() {
        String reason = manager.blockReason(type);
        if (reason != null) {
            reply(AdManager.failureResult(reason, null));
            return;
        }
        // Unlike a load request, a show never starts loading; an ad that is not ready is refused
        // outright.
        if (!manager.isReady(type)) {
            reply(AdManager.failureResult("not_ready", "Load the ad before showing it."));
            return;
        }
        boolean rewardedFormat = type.equals("rewarded") || type.equals("rewarded_interstitial");
        if (rewardedFormat && !gesture) {
            // dialogShown and activeDialog on the manager record the pending intro; both dialog
            // paths clear activeDialog again.
            manager.dialogShown = true;
            manager.activeDialog = new AlertDialog.Builder(manager.activity)
                .setTitle("Watch an ad?")
                .setMessage("Watch a short ad to get your reward.")
                .setPositiveButton("Watch", (dialog, which) -> {
                    // The dialog has closed, so the reference is dropped before the ad opens.
                    manager.activeDialog = null;
                    show();
                })
                .setNegativeButton("No thanks", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    // Tapping No thanks cancels the dialog and lands here, as does dismissing it
                    // by back or an outside tap, so every refusal replies cancelled.
                    manager.activeDialog = null;
                    reply(AdManager.failureResult("cancelled", "The person declined the ad."));
                })
                .show();
            return;
        }
        show();
    }

    private void show() {
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                manager.eventSink.invoke(AdManager.adEvent(type, "shown", null));
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // paused is cleared before the event and reply go out, on both the dismiss and the
                // failure path.
                manager.paused = false;
                manager.eventSink.invoke(AdManager.adEvent(type, "dismissed", null));
                try {
                    // rewardEarned stays false for interstitial and app-open ads, since only the
                    // rewarded branches attach the reward listener.
                    reply(new JSONObject().put("ok", true).put("shown", true).put("rewarded", rewardEarned));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                manager.paused = false;
                // The page event carries the fixed code show_failed, while the caller's reply also
                // gets the SDK's message.
                manager.eventSink.invoke(AdManager.adEvent(type, "failed", event -> event.put("code", "show_failed")));
                reply(AdManager.failureResult("show_failed", error.getMessage()));
            }
        };
        OnUserEarnedRewardListener rewardListener = reward -> {
            rewardEarned = true;
            manager.eventSink.invoke(AdManager.adEvent(type, "reward",
                event -> event.put("amount", reward.getAmount()).put("rewardType", reward.getType())));
        };
        // paused is raised before show is called, so it is already set when the ad's callbacks
        // run.
        manager.paused = true;
        switch (type) {
            case "interstitial":
                manager.interstitial.setFullScreenContentCallback(callback);
                manager.interstitial.show(manager.activity);
                // Only interstitials record a show time, taken right after show is requested.
                manager.lastInterstitialShownAt = System.currentTimeMillis();
                break;
            case "rewarded":
                manager.rewarded.setFullScreenContentCallback(callback);
                manager.rewarded.show(manager.activity, rewardListener);
                break;
            case "rewarded_interstitial":
                manager.rewardedInterstitial.setFullScreenContentCallback(callback);
                manager.rewardedInterstitial.show(manager.activity, rewardListener);
                break;
            default:
                manager.appOpen.setFullScreenContentCallback(callback);
                manager.appOpen.show(manager.activity);
                break;
        }
        // clearAd runs right after show is requested, not when the ad closes.
        AdManager.clearAd(manager, type);
    }
}
