// Stand-in for the Google Mobile Ads SDK's AppOpenAd format; StandInAd does the loading and showing.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class AppOpenAd extends StandInAd {
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAd.AppOpenAdLoadCallback callback) {
        // Context and request are ignored here, whereas the real SDK sends the request to the ad
        // server.
        answer(new AppOpenAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        present(null);
    }
}
