/*
 * Callback for one JSON object; Server may pass null or an error object.
 */
package minin.ihj.listener;

import org.json.JSONObject;

public interface JSONObjectListener {
    void success(JSONObject object);
}
