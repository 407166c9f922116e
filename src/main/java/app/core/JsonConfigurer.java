/*
 * Lets a caller add extra event fields; may throw JSONException.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds fields to a JSON object.
 */
public interface JsonConfigurer {
    void invoke(JSONObject object) throws JSONException;
}
