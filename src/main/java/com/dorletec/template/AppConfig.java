/*
 * Parses the JSON text once into final fields; load reads the asset through the context's
 * AssetManager and hands the text to the constructor. The ad unit ids and adControl are private
 * and reached only through getters, while url, the ad switches and pages are public fields.
 */
package com.dorletec.template;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

/**
 * The owner's settings, read from the app_config.json asset: the site, the ads and the pages of
 * the navigation menu.
 */
public final class AppConfig {
    public static final String FILE = "app_config.json";

    public final String url;
    public final boolean adsEnabled;
    public final boolean interstitialEnabled;
    public final boolean rewardedEnabled;
    private final String adControl;
    private final String admobBannerId;
    private final String rewardAdId;
    private final String mrecAdId;
    private final String interstitialAdId;
    private final String appOpenAdId;
    private final String rewardedInterstitialAdId;
    /** The navigation pages: label and address. */
    public final List<Pair<String, String>> pages = new ArrayList<>();

    /**
     * The opt lookups never throw: a missing string key gives an empty string and a missing
     * boolean gives false, so a bare {} still yields a config.
     */
    public AppConfig(JSONObject json) {
        url = json.optString("url");
        adControl = json.optString("adControl");
        adsEnabled = json.optBoolean("adsEnabled");
        interstitialEnabled = json.optBoolean("interstitialEnabled");
        rewardedEnabled = json.optBoolean("rewardedEnabled");
        admobBannerId = json.optString("admobBannerId");
        rewardAdId = json.optString("rewardAdId");
        mrecAdId = json.optString("mrecAdId");
        interstitialAdId = json.optString("interstitialAdId");
        appOpenAdId = json.optString("appOpenAdId");
        rewardedInterstitialAdId = json.optString("rewardedInterstitialAdId");
        JSONArray list = json.optJSONArray("pages");
        // A missing pages array leaves the list empty. Entries that are not objects are skipped,
        // and a page without a label or url gets an empty string in its place.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject page = list.optJSONObject(i);
            if (page != null) {
                pages.add(new Pair<>(page.optString("label"), page.optString("url")));
            }
        }
    }

    public static AppConfig load(Context context) {
        // try-with-resources closes the asset stream on every path, including failures.
        try (InputStream in = context.getAssets().open(FILE)) {
            // The whole asset is read and decoded as UTF-8 before parsing.
            return new AppConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // Read and parse errors are both rethrown unchecked with the cause attached, so a bad
            // config stops the caller instead of falling back to defaults.
            throw new IllegalStateException("unreadable " + FILE, e);
        }
    }

    public String getAdControl() {
        return adControl;
    }

    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public String getRewardAdId() {
        return rewardAdId;
    }

    public String getMrecAdId() {
        return mrecAdId;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public String getAppOpenAdId() {
        return appOpenAdId;
    }

    public String getRewardedInterstitialAdId() {
        return rewardedInterstitialAdId;
    }
}
