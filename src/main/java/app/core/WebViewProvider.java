package app.core;

/**
 * Hands out the WebView that shows the page, or null.
 */
public interface WebViewProvider extends qf0 {
}
