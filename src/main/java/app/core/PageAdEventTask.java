/*
 * Builds the event detail by string concatenation, so quotedType must already be a valid JSON
 * string literal. phase is "shown" when shown is true and "dismissed" otherwise. The finished JSON
 * text goes to WebViewActivity.dispatchPageEvent under AD_EVENT.
 */
package app.core;

import com.dorletec.template.WebViewActivity;

/**
 * Tells the page that an automatic ad was shown or closed: an "appmint:ads" window event with
 * {type, phase}. type is already a quoted JavaScript string.
 */
public final class PageAdEventTask implements Runnable {
    public final WebViewActivity activity;
    public final String quotedType;
    public final boolean shown;

    public PageAdEventTask(WebViewActivity activity, String quotedType, boolean shown) {
        this.activity = activity;
        this.quotedType = quotedType;
        this.shown = shown;
    }

    @Override
    public void run() {
        activity.dispatchPageEvent(WebViewActivity.AD_EVENT,
            "{\"type\":" + quotedType + ",\"phase\":\"" + (shown ? "shown" : "dismissed") + "\"}");
    }
}
