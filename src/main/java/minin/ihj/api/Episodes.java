/*
 * Pairs an episode label with a comma-separated content string and turns that string into a list
 * when asked.
 */
package minin.ihj.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Episodes {

    private ArrayList<String> data;
    private final String episode;
    private final String content;

    public Episodes(String episode, String content) {
        this.episode = episode;
        this.content = content;
    }

    /**
     * Builds a new list on each call by removing all whitespace and splitting on commas, so "1, 2
     * ,3" gives [1, 2, 3], and a trailing comma adds no empty entry. For null or empty content it
     * returns the field as it is, and that field stays null because content is final.
     */
    public ArrayList<String> getData() {
        if (content != null && !content.equals("")) {
            data = new ArrayList<>();
            String[] array = content.replaceAll("\\s+", "").split(",");
            Log.d(".....",Arrays.toString(array));
            data.addAll(Arrays.asList(array));
        }
        return data;
    }

    public String getEpisode() {
        return episode;
    }

    public String getContent() {
        return content;
    }
}
