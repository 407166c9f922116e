/*
 * Holds the state for page-driven ads: one cached full-screen ad per format, load bookkeeping,
 * banner slots and the script that exposes `window.AppMintAds` to the page. Page requests are
 * gated by blockReason, which checks control mode, type, ad-free state, configuration and consent
 * in that order. Loads and shows are posted as tasks onto the main-thread handler. When a load
 * ends, onLoaded or onLoadFailed removes the type from loadingTypes, sends an event to the event
 * sink and answers every callback id queued for that type in pendingReplies. Failure replies share
 * one JSON shape from failureResult, the same shape the page script builds in its own catch
 * blocks.
 */
package com.dorletec.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

import app.core.AdEventSink;
import app.core.AdFreeProvider;
import app.core.AdLoadTask;
import app.core.AdReplyCallback;
import app.core.AdShowTask;
import app.core.ConsentProvider;
import app.core.JsonConfigurer;
import app.core.WebViewProvider;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AdManager {
    /**
     * The four formats that cover the whole screen; each has its own cached-ad field below.
     */
    public static final List<String> fullScreenTypes = ArraysKt.asList(new String[]{"interstitial", "rewarded", "rewarded_interstitial", "app_open"});
    /**
     * Every type the bridge accepts: the four full-screen formats followed by banner and mrec, six
     * in all; blockReason rejects anything else as unknown_type.
     */
    public static final List<String> adTypes = CollectionsKt.plus(fullScreenTypes, ArraysKt.asList(new String[]{"banner", "mrec"}));

    /**
     * One cached ad per full-screen format; isReady tests these for null and clearAd sets them
     * back to null.
     */
    public InterstitialAd interstitial;
    public RewardedAd rewarded;
    public RewardedInterstitialAd rewardedInterstitial;
    public AppOpenAd appOpen;
    /**
     * Wall-clock time of the last app-open load, read by appOpenExpired; while it is still 0 the
     * gap to now exceeds the limit, so an unset time counts as expired.
     */
    public long appOpenLoadedAt;
    /**
     * Compared in isReady against the current time; an interstitial counts as ready only once at
     * least 60000 ms have passed since this value.
     */
    public long lastInterstitialShownAt;
    /**
     * While true, maybeShowAppOpen does nothing.
     */
    public boolean paused;
    public AlertDialog activeDialog;
    public long lastSeenTime;
    public boolean dialogShown;
    public final Activity activity;
    public final AppConfig config;
    public final WebViewProvider webViewProvider;
    public final ConsentProvider consentProvider;
    public final AdFreeProvider adFreeProvider;
    /**
     * Receives the event objects built here; in onLoaded and onLoadFailed the event is sent before
     * any queued reply for the same load.
     */
    public final AdEventSink eventSink;
    public final AdReplyCallback replySink;
    /**
     * Bound to the main looper, so load and show tasks posted here run on the UI thread after the
     * calling method has returned.
     */
    public final Handler mainHandler;
    /**
     * Types with a load in progress; onLoaded and onLoadFailed remove a type when its load ends,
     * and being a set it holds each type at most once.
     */
    public final LinkedHashSet<String> loadingTypes;
    /**
     * Callback ids waiting on a load, keyed by ad type; the whole list for a type is removed and
     * answered once when that load succeeds or fails.
     */
    public final LinkedHashMap<String, List<String>> pendingReplies;
    /**
     * Starts true; maybeShowAppOpen shows or loads app-open ads only while it stays true.
     */
    public boolean appOpenEnabled;
    /**
     * Banner slots, kept in insertion order.
     */
    public final LinkedHashMap<String, BannerSlot> banners;

    /**
     * A banner or mrec placement: the page's slot id, the format and the AdView shown for it;
     * slotId is the only field that can be reassigned.
     */
    public static final class BannerSlot {
        public String slotId;
        public final String type;
        public final AdView view;

        public BannerSlot(String slotId, String type, AdView view) {
            this.slotId = slotId;
            this.type = type;
            this.view = view;
        }
    }

    /**
     * Gives access to the page script and maps numeric load-error codes to the short codes the
     * page sees.
     */
    public static final class AdErrorCodes {
        public static String getScript() {
            return AdManager.adsScript;
        }

        /**
         * 1, 8 and 11 give invalid_unit, 2 gives network, 3 and 9 give no_fill and any other value
         * gives internal. For example code 9 passes the first three inequality tests, fails the
         * test for 8 and the test for not-9, and falls through to no_fill.
         */
        public static String mapErrorCode(int adCode) {
            if (adCode != 1) {
                if (adCode != 2) {
                    if (adCode != 3) {
                        if (adCode == 8) {
                            return "invalid_unit";
                        }
                        if (adCode != 9) {
                            if (adCode != 11) {
                                return "internal";
                            }
                            return "invalid_unit";
                        }
                    }
                    return "no_fill";
                }
                return "network";
            }
            return "invalid_unit";
        }
    }

    /**
     * Only stores collaborators and builds empty bookkeeping; nothing is loaded until load or
     * maybeShowAppOpen is called.
     */
    public AdManager(
        Activity activity,
        AppConfig config,
        WebViewProvider webViewProvider,
        ConsentProvider consentProvider,
        AdFreeProvider adFreeProvider,
        AdEventSink eventSink,
        AdReplyCallback replySink
    ) {
        this.activity = activity;
        this.config = config;
        this.webViewProvider = webViewProvider;
        this.consentProvider = consentProvider;
        this.adFreeProvider = adFreeProvider;
        this.eventSink = eventSink;
        this.replySink = replySink;
        mainHandler = new Handler(Looper.getMainLooper());
        loadingTypes = new LinkedHashSet<>();
        pendingReplies = new LinkedHashMap<>();
        appOpenEnabled = true;
        banners = new LinkedHashMap<>();
    }

    /* The script the bridge injects. It exposes `window.AppMintAds` and forwards
     * each banner slot's rect over the DorleTec bridge (adsSlotRect). */
    public static final String adsScript =
        "(function(){\n" +
        "  if (window.AppMintAds || !window.DorleTec || typeof window.DorleTec.adsLoad !== 'function') return;\n" +
        "  var B = window.DorleTec;\n" +
        "  var cbs = {};\n" +
        "  window.__appmintAds = { resolve: function(id, json){\n" +
        "    var f = cbs[id]; if (!f) return; delete cbs[id];\n" +
        "    try { f(JSON.parse(json)); } catch (e) { f({ ok:false, shown:false, code:'internal', reason:'internal', message:String(e) }); }\n" +
        "  } };\n" +
        "  function call(fn){\n" +
        "    return new Promise(function(res){\n" +
        "      var id = 'ad_' + Math.random().toString(36).slice(2) + Date.now();\n" +
        "      cbs[id] = res;\n" +
        "      try { fn(id); } catch (e) { delete cbs[id]; res({ ok:false, shown:false, code:'internal', reason:'internal', message:String(e) }); }\n" +
        "    });\n" +
        "  }\n" +
        // --- Slot tracking: one rAF-coalesced pump for every slot ---
        "  var slots = {}, slotSeq = 0, pump = null;\n" +
        "  function pumpRects(){\n" +
        "    pump = null;\n" +
        "    for (var id in slots) {\n" +
        "      var s = slots[id];\n" +
        "      if (!document.contains(s.el)) { AppMintAds.banner.detach(id); continue; }\n" +
        "      var r = s.el.getBoundingClientRect();\n" +
        "      var vis = r.width > 0 && r.height > 0 && r.bottom > 0 && r.right > 0 &&\n" +
        "                r.top < (window.innerHeight || 1e9) && r.left < (window.innerWidth || 1e9) &&\n" +
        "                getComputedStyle(s.el).visibility !== 'hidden' && !document.hidden;\n" +
        "      var key = [Math.round(r.left), Math.round(r.top), Math.round(r.width), Math.round(r.height), vis].join(',');\n" +
        "      if (key !== s.key) { s.key = key; try { B.adsSlotRect(id, r.left, r.top, r.width, r.height, vis); } catch (e) {} }\n" +
        "    }\n" +
        "  }\n" +
        "  function schedule(){ if (pump) return; pump = requestAnimationFrame(pumpRects); }\n" +
        "  window.addEventListener('scroll', schedule, true);\n" +
        "  window.addEventListener('resize', schedule);\n" +
        "  document.addEventListener('visibilitychange', schedule);\n" +
        "  setInterval(schedule, 500);\n" +
        "  var AppMintAds = window.AppMintAds = {\n" +
        "    config: function(){ try { return JSON.parse(B.adsConfig()); } catch (e) { return { control:'automatic', formats:{} }; } },\n" +
        "    isReady: function(type){ try { return !!B.adsIsReady(String(type)); } catch (e) { return false; } },\n" +
        "    load: function(type){ return call(function(id){ B.adsLoad(String(type), id); }); },\n" +
        "    // The gesture flag is what lets the shell keep AdMob's \"user choice\" rule for the\n" +
        "    // rewarded formats without prompting on top of the page's own button: a show()\n" +
        "    // that runs inside a real tap needs no intro screen, one fired from a timer or a\n" +
        "    // route change gets one. Browsers without navigator.userActivation report false,\n" +
        "    // which is the safe direction.\n" +
        "    show: function(type){\n" +
        "      var g = false;\n" +
        "      try { g = !!(navigator.userActivation && navigator.userActivation.isActive); } catch (e) {}\n" +
        "      return call(function(id){ B.adsShow(String(type), id, g); });\n" +
        "    },\n" +
        "    appOpen: { setEnabled: function(on){ try { B.adsAppOpenEnable(!!on); } catch (e) {} } },\n" +
        "    banner: {\n" +
        "      attach: function(target, opts){\n" +
        "        var el = typeof target === 'string' ? document.querySelector(target) : target;\n" +
        "        if (!el) return Promise.resolve({ ok:false, code:'no_element', message:'attach: element not found' });\n" +
        "        opts = opts || {};\n" +
        "        var type = (opts.size === 'medium_rectangle' || opts.size === 'mrec') ? 'mrec' : 'banner';\n" +
        "        var id = 'slot' + (++slotSeq);\n" +
        "        slots[id] = { el: el, key: '' };\n" +
        "        el.setAttribute('data-appmint-ad-slot', id);\n" +
        "        var r = el.getBoundingClientRect();\n" +
        "        var width = Math.round(r.width || el.clientWidth || window.innerWidth);\n" +
        "        var p = call(function(cb){ B.adsSlotAttach(id, type, width, cb); });\n" +
        "        schedule();\n" +
        "        return p.then(function(res){\n" +
        "          res.slot = id;\n" +
        "          if (res.ok && res.height && !opts.keepHeight) el.style.minHeight = res.height + 'px';\n" +
        "          schedule();\n" +
        "          return res;\n" +
        "        });\n" +
        "      },\n" +
        "      detach: function(idOrEl){\n" +
        "        var id = typeof idOrEl === 'string' ? idOrEl :\n" +
        "          (idOrEl && idOrEl.getAttribute ? idOrEl.getAttribute('data-appmint-ad-slot') : null);\n" +
        "        if (!id || !slots[id]) return;\n" +
        "        var el = slots[id].el; delete slots[id];\n" +
        "        try { el.removeAttribute('data-appmint-ad-slot'); } catch (e) {}\n" +
        "        try { B.adsSlotDetach(id); } catch (e) {}\n" +
        "      }\n" +
        "    }\n" +
        "  };\n" +
        "})();";

    /**
     * Shows the cached app-open ad if it is still fresh, otherwise drops it and starts a new load
     * with a null callback id; nothing happens while app-open is disabled, the manager is paused
     * or blockReason returns a reason.
     */
    public final void maybeShowAppOpen() {
        if (this.appOpenEnabled && !paused && blockReason("app_open") == null) {
            if (appOpen != null && !appOpenExpired()) {
                Runnable task = new AdShowTask(this, "app_open", true, null);
                mainHandler.post(task);
                return;
            }
            // Reached with no ad or an expired one; clearing first means an expired ad is not kept
            // while the new load runs.
            appOpen = null;
            load("app_open", null);
        }
    }

    /**
     * Returns null when a type may be used, else a reason string; the checks run in a fixed order
     * and the first failure wins. For example, in developer mode with ads enabled, an interstitial
     * while config.interstitialEnabled is false gets no unit id and returns disabled, and missing
     * consent is reported only once the configuration passes.
     */
    public final String blockReason(String type) {
        if (!isDeveloperControl()) {
            return "automatic_mode";
        }
        if (!adTypes.contains(type)) {
            return "unknown_type";
        }
        // The ad-free check comes before configuration, so an ad-free user gets ad_free even for a
        // format that has no unit id.
        if (adFreeProvider.invoke()) {
            return "ad_free";
        }
        if (config.adsEnabled && getAdUnitId(type) != null) {
            if (!consentProvider.invoke()) {
                return "consent";
            }
            return null;
        }
        return "disabled";
    }

    // Any type other than the three below clears the app-open ad.
    public static final void clearAd(AdManager manager, String type) {
        // The hash codes only preselect a branch; each branch still confirms with equals, and a
        // type whose hash matches but whose text differs falls through to clearing appOpen as
        // well.
        int hashCode = type.hashCode();
        if (hashCode != -239580146) {
            if (hashCode != 604727084) {
                if (hashCode == 1911491517 && type.equals("rewarded_interstitial")) {
                    manager.rewardedInterstitial = null;
                    return;
                }
            } else if (type.equals("interstitial")) {
                manager.interstitial = null;
                return;
            }
        } else if (type.equals("rewarded")) {
            manager.rewarded = null;
            return;
        }
        manager.appOpen = null;
    }

    /**
     * Builds the failure reply `{ok:false, shown:false, code, reason, message}`, leaving message
     * out when it is null, so page code handles one shape for every failure.
     */
    public static JSONObject failureResult(String code, String message) {
        try {
            JSONObject result = new JSONObject()
                .put("ok", false)
                .put("shown", false)
                .put("code", code)
                // `reason` carries the same value as `code`.
                .put("reason", code);
            if (message != null) result.put("message", message);
            return result;
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked JSONException; sneakyThrow rethrows it unchanged
            // without a throws clause here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts the event with type and phase, then lets the optional configurer add fields to that
     * same object before it is returned.
     */
    public static JSONObject adEvent(String type, String phase, JsonConfigurer configure) {
        try {
            JSONObject event = new JSONObject()
                .put("type", type)
                .put("phase", phase);
            if (configure != null) configure.invoke(event);
            return event;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handles a finished load: the type leaves loadingTypes, a loaded event goes out, then each
     * queued callback id receives `{ok:true}`.
     */
    public static final void onLoaded(AdManager manager, String type) {
        try {
            manager.loadingTypes.remove(type);
            manager.eventSink.invoke(adEvent(type, "loaded", null));
            // Pending load replies are answered after the event is sent.
            List<String> callers = manager.pendingReplies.remove(type);
            // Null when no caller was queued for this type, in which case only the event is sent.
            if (callers == null) return;
            for (String callbackId : callers) {
                manager.replySink.invoke(callbackId, new JSONObject().put("ok", true));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // A loaded app-open ad is kept for at most four hours.
    public final boolean appOpenExpired() {
        return System.currentTimeMillis() - appOpenLoadedAt > 14400000L;
    }

    public final boolean isDeveloperControl() {
        // Only the exact string "developer" turns on developer control; any other value, including
        // null, makes blockReason return automatic_mode.
        return Intrinsics.areEqual(config.getAdControl(), "developer");
    }

    /**
     * Banner, mrec and any unknown type fall to the default and report false; for the full-screen
     * formats readiness means a cached ad, plus the spacing rule for interstitial and the expiry
     * rule for app-open.
     */
    public final boolean isReady(String type) {
        switch (type) {
            case "rewarded":
                return rewarded != null;
            case "interstitial":
                // At least one minute between interstitials.
                return interstitial != null && System.currentTimeMillis() - lastInterstitialShownAt >= 60000L;
            case "app_open":
                return appOpen != null && !appOpenExpired();
            case "rewarded_interstitial":
                return rewardedInterstitial != null;
            default:
                return false;
        }
    }

    /**
     * Posts the load to the main thread and returns at once; the callback id, which may be null,
     * is handed to the task.
     */
    public final void load(String type, String callbackId) {
        AdLoadTask task = new AdLoadTask(this, type, callbackId, 2);
        mainHandler.post(task);
    }

    // The WebView's scale when positive, else the display density.
    public final float contentScale() {
        WebView view = webViewProvider.invoke();
        if (view != null) {
            float scale = view.getScale();
            Float value = scale;
            // The negated test also catches NaN, which compares false to everything, so a NaN
            // scale falls back to the display density just like 0 or a negative value.
            if (!(scale > 0.0F)) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        return activity.getResources().getDisplayMetrics().density;
    }

    // The trimmed ad unit id for a type, or null when it is unset or the format is off.
    public final String getAdUnitId(String type) {
        // Starts empty, so an unknown type, or rewarded or interstitial with its flag off, trims
        // to an empty string and returns null.
        String id = "";
        AppConfig config = this.config;
        switch (type) {
            case "banner":
                id = config.getAdmobBannerId();
                break;
            case "rewarded":
                // Only rewarded and interstitial have an on/off flag here; the other formats
                // depend solely on their id being non-blank.
                if (config.rewardedEnabled) {
                    id = config.getRewardAdId();
                }
                break;
            case "mrec":
                id = config.getMrecAdId();
                break;
            case "interstitial":
                if (config.interstitialEnabled) {
                    id = config.getInterstitialAdId();
                }
                break;
            case "app_open":
                id = config.getAppOpenAdId();
                break;
            case "rewarded_interstitial":
                id = config.getRewardedInterstitialAdId();
                break;
            default:
                break;
        }
        if (id != null) {
            // Surrounding whitespace is removed, so "  unit  " returns "unit" and an id of only
            // spaces returns null.
            String trimmed = StringsKt.trim(id).toString();
            if (trimmed.length() > 0) {
                return trimmed;
            }
        }
        return null;
    }

    // --- Bridge ---

    public static final void onLoadFailed(AdManager manager, String type, LoadAdError error) {
        // Mirrors onLoaded for a failed load: the type leaves loadingTypes, a failed event with
        // the mapped code, raw adCode and message goes out, then each queued caller gets a failure
        // reply carrying the same values.
        try {
            manager.loadingTypes.remove(type);
            String errorName = AdErrorCodes.mapErrorCode(error.getCode());
            Log.w("DeveloperAds", type + " failed to load: " + error.getCode() + " " + error.getMessage());
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("phase", "failed");
            event.put("code", errorName);
            event.put("adCode", error.getCode());
            event.put("message", error.getMessage());
            manager.eventSink.invoke(event);
            List<String> callers = manager.pendingReplies.remove(type);
            if (callers == null) return;
            for (String callbackId : callers) {
                manager.replySink.invoke(callbackId, failureResult(errorName, error.getMessage())
                    .put("adCode", error.getCode()));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to a generic Throwable type lets checked exceptions pass through
     * undeclared; it never returns, and the RuntimeException return type only lets callers write
     * `throw`.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
