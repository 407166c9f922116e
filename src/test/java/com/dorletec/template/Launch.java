/*
 * Builds WebViewActivity in Robolectric from the shipped config and prints the URL it loaded, the
 * class registered as the page's bridge, the ad control setting and each menu item's icon and
 * label. It asserts nothing. A missing bridge surfaces only as a NullPointerException at getClass.
 */
package com.dorletec.template;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in its host, Robolectric, from the shipped config, and prints what it loaded and
 * registered. Not part of the suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("Loaded: " + web.getLastLoadedUrl());
        System.out.println("Bridge window." + WebViewActivity.BRIDGE_NAME + ": "
            + web.getJavascriptInterface(WebViewActivity.BRIDGE_NAME).getClass().getName());
        System.out.println("Ad control: " + activity.config.getAdControl());
        for (NavItem item : activity.navItems) {
            System.out.println("Menu: " + item.icon + " " + item.label);
        }
    }
}
