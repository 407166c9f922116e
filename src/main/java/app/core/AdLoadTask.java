/*
 * Runs the checks for one load request in a fixed order: AdManager's block reason, then whether
 * the type is full-screen, then whether an ad is already ready. Past those checks, the caller's
 * callback id is queued in AdManager's pendingReplies for the type. The set of loading types then
 * decides whether this task starts the load or only joins one in flight. The load goes to the
 * Google Mobile Ads class matching the type, and its callback stores the loaded ad on the manager
 * before handing over to AdManager.onLoaded or onLoadFailed. All shared state lives on the
 * AdManager; the task itself keeps only its request.
 */
package app.core;

import com.dorletec.template.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one full-screen ad for the page, on the main thread. A blocked type is refused, a ready one
 * answered at once, and a caller of a load in flight waits for that load's outcome.
 */
public final class AdLoadTask implements Runnable {
    public final AdManager manager;
    public final String type;
    public final String callbackId;
    public final int kind;

    public AdLoadTask(AdManager manager, String type, String callbackId, int kind) {
        this.manager = manager;
        this.type = type;
        this.callbackId = callbackId;
        this.kind = kind;
    }

    /**
     * A null callbackId means no promise is waiting, so every reply is dropped while the load
     * still starts.
     */
    private void reply(JSONObject result) {
        if (callbackId != null) {
            manager.replySink.invoke(callbackId, result);
        }
    }

    @Override
    public void run() {
        // A block reason wins over every other check, so a blocked type is refused even when an ad
        // of that type is already loaded.
        String reason = manager.blockReason(type);
        if (reason != null) {
            reply(AdManager.failureResult(reason, null));
            return;
        }
        // Types not in fullScreenTypes are refused before any queueing, so they never enter
        // pendingReplies or loadingTypes.
        if (!AdManager.fullScreenTypes.contains(type)) {
            reply(AdManager.failureResult("unsupported", "Banners load when a slot is attached."));
            return;
        }
        if (manager.isReady(type)) {
            // put declares the checked JSONException, which is rethrown unchecked rather than sent
            // to the page.
            try {
                reply(new JSONObject().put("ok", true));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        // The caller is queued before the in-flight check, so the caller that starts a load and
        // those joining it all land in the same per-type list.
        if (callbackId != null) {
            manager.pendingReplies.computeIfAbsent(type, key -> new ArrayList<>()).add(callbackId);
        }
        // add returns false when the type is already loading, so at most one load per type is
        // started and this caller just waits in the queue.
        if (!manager.loadingTypes.add(type)) {
            return;
        }
        String unitId = manager.getAdUnitId(type);
        AdRequest request = new AdRequest.Builder().build();
        // The three named formats map to their own classes; every other full-screen type falls to
        // the default branch and loads an app-open ad.
        switch (type) {
            case "interstitial":
                InterstitialAd.load(manager.activity, unitId, request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The ad is stored on the manager before onLoaded is called, so any code
                        // reached from onLoaded already finds it.
                        manager.interstitial = ad;
                        AdManager.onLoaded(manager, type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Every format reports failure through the same AdManager.onLoadFailed,
                        // keyed only by type.
                        AdManager.onLoadFailed(manager, type, error);
                    }
                });
                break;
            case "rewarded":
                RewardedAd.load(manager.activity, unitId, request, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        manager.rewarded = ad;
                        AdManager.onLoaded(manager, type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AdManager.onLoadFailed(manager, type, error);
                    }
                });
                break;
            case "rewarded_interstitial":
                RewardedInterstitialAd.load(manager.activity, unitId, request, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        manager.rewardedInterstitial = ad;
                        AdManager.onLoaded(manager, type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AdManager.onLoadFailed(manager, type, error);
                    }
                });
                break;
            default:
                AppOpenAd.load(manager.activity, unitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        manager.appOpen = ad;
                        // Only the app-open branch also records when its ad arrived.
                        manager.appOpenLoadedAt = System.currentTimeMillis();
                        AdManager.onLoaded(manager, type);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AdManager.onLoadFailed(manager, type, error);
                    }
                });
                break;
        }
    }
}
