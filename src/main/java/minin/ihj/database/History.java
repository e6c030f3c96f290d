/*
 * Builds a list of Series from the "history" string in the History preferences, a comma-separated
 * list of series ids, by matching each id against the series list passed to the constructor.
 */
package minin.ihj.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import minin.ihj.api.Series;

public class History {
    SharedPreferences prefs;
    String[] id_collection;
    ArrayList<Series> raw_collection;
    ArrayList<Series> history_collection;
    Context context;

    public History(Context context, ArrayList<Series> collection) {
        raw_collection = collection;
        this.context=context;
        prefs = context.getSharedPreferences("History", Context.MODE_PRIVATE);
        // raw_collection is assigned before this call because loadHistory matches against it.
        loadHistory();
    }

    public ArrayList<Series> getHistory_collection() {
        return history_collection;
    }

    private void loadHistory() {
        String collection = prefs.getString("history", "");
        if (!collection.equals("")) {
            if (!collection.contains(",")) {
                id_collection = new String[1];
                id_collection[0] = collection;
            } else id_collection = collection.split(",");

            // The result follows the stored id order and drops ids not found in raw_collection:
            // "3,1" over series 1, 2, 3 gives [3, 1]. If no string is stored, this list is never
            // assigned and getHistory_collection returns null.
            history_collection = new ArrayList<>();

            //match id with raw collection
            for (String id : id_collection) {
                for (Series s : raw_collection) {
                    if (id.equals(s.getSeries_id())) {
                        history_collection.add(s);
                        break;
                    }
                }
            }

        }
    }
}
