package app.core;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;

/**
 * Hands out the WebView that shows the page, or null.
 */
public interface WebViewProvider extends Function0<WebView> {
}
