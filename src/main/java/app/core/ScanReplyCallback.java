/*
 * One-method hook through which scan results reach the page by id.
 */
package app.core;

import org.json.JSONObject;

/**
 * Settles the page's promise waiting under scanId with the scan's result.
 */
public interface ScanReplyCallback {
    void invoke(String scanId, JSONObject result);
}
