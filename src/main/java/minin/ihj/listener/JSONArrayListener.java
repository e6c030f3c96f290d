/*
 * Single-method callback through which an implementer receives a JSONArray in success.
 */
package minin.ihj.listener;

import org.json.JSONArray;

public interface JSONArrayListener {
    void success(JSONArray ary);
}
