/*
 * One-method hook the ad tasks call with each JSON event.
 */
package app.core;

import org.json.JSONObject;

/**
 * Sends an ad event to the page.
 */
public interface AdEventSink {
    void invoke(JSONObject event);
}
