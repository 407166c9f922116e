/*
 * One-method hook the ad tasks call to answer a page request.
 */
package app.core;

import org.json.JSONObject;

/**
 * Settles the page's promise waiting under callbackId with the result.
 */
public interface AdReplyCallback {
    void invoke(String callbackId, JSONObject result);
}
