/*
 * Tells whether a link is one of the comma-separated entries saved under a key in READEPISODES;
 * "a,b" matches "b" but not "ab".
 */
package minin.ihj.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

public class ReadEpisodes {
    SharedPreferences prefs;
    public ReadEpisodes(Context context) {
        prefs = context.getSharedPreferences("READEPISODES",Context.MODE_PRIVATE);
    }

    public boolean checkReadOrNot(String key,String link){
        return Arrays.asList(prefs.getString(key,"").split(",")).contains(link);
    }
}
