package minin.ihj.listener;

import org.json.JSONArray;

public interface LoadReviewListener {
    void success(JSONArray ary);
}
