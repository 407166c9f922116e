// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: the shared part
// of the four full-screen formats. A load answers on the main looper and fills for any unit id of
// the ca-app-pub- form (error 1, invalid request, otherwise); a show runs the callbacks a person's
// viewing would: shown, the reward for the rewarded formats, dismissed.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class StandInAd {
    public final String adUnitId;
    public FullScreenContentCallback callback;

    protected StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected static <T extends StandInAd> void answer(T ad, AdLoadCallback<T> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.adUnitId != null && ad.adUnitId.startsWith("ca-app-pub-")) {
                loadCallback.onAdLoaded(ad);
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: " + ad.adUnitId));
            }
        });
    }

    protected void present(OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback shown = callback;
            if (shown != null) {
                shown.onAdShowedFullScreenContent();
            }
            if (rewardListener != null) {
                // The reward is always 1 of type "reward", whereas the real SDK gives the amount
                // and type set for the ad unit, and only once the user has earned it.
                rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
            if (shown != null) {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }
}
