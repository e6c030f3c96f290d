/*
 * Keeps app-wide data in static fields, so all MyViewModel instances and static callers share one
 * series list, slider list, user, filter result, path and UID. getSeries and getSliders load
 * lazily: the first call creates the LiveData, starts a Server array download and returns the
 * LiveData while it is still empty, and observers get the list once the response is posted. The
 * user LiveData exists from class load and is filled from outside, for example by
 * Server.loadProfile through UpdateUser.
 */
package minin.ihj.database;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import minin.ihj.api.Series;
import minin.ihj.api.SliderJson;
import minin.ihj.api.User;
import minin.ihj.server.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class MyViewModel extends ViewModel {
    /**
     * Null until the first getSeries call and never reset here, so the list is fetched at most
     * once per process.
     */
    private static MutableLiveData<ArrayList<Series>> series;
    private static MutableLiveData<ArrayList<SliderJson>> sliders;
    private static final MutableLiveData<User> user = new MutableLiveData<>();
    private static String path;
    private static String UID;
    private static ArrayList<Series> filtered_series;
    /**
     * Read only inside loadSeries, so it must be set before the first getSeries call; later
     * changes do not reload the list.
     */
    public static boolean isChecking = false;

    public static void setFiltered_series(ArrayList<Series> filter) {
        filtered_series = filter;
    }

    public static ArrayList<Series> getFiltered_series() {
        return filtered_series;
    }

    public MutableLiveData<ArrayList<Series>> getSeries() {
        if (series == null) {
            loadSeries();
        }
        return series;
    }

    private void loadSeries() {
        series = new MutableLiveData<>();
        ArrayList<Series> arrayList = new ArrayList<>();
        String main_url;
        if (isChecking) {
            main_url = "https://data.example/checking/freemic.json";
        } else {
            main_url = "https://data.example/main/freemic.json";
        }
        new Server().loadJSONArray(main_url, array -> {
            Log.d("Load Series : ", array.toString());
            // An element missing any of the nine keys throws JSONException and is left out, so the
            // posted list can be shorter than the array.
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject ob = array.getJSONObject(i);
                    String image_small = ob.getString("image_small");
                    String rating = ob.getString("rating");
                    String review = ob.getString("review");
                    String series_id = ob.getString("series_id");
                    String admob_id = ob.getString("admob_id");
                    String status = ob.getString("status");
                    String title = ob.getString("title");
                    String genre = ob.getString("genre");
                    String link = ob.getString("link");
                    // This local shadows the static field only inside the try block; the postValue
                    // below uses the field.
                    Series series = new Series(image_small, rating, review, series_id, admob_id, status, title, genre, link);
                    arrayList.add(series);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Load Series : ", e.toString());
                }
            }
            // Posted once, after the loop; postValue may be called from any thread and reaches
            // observers on the main thread.
            series.postValue(arrayList);
        });
    }

    public MutableLiveData<ArrayList<SliderJson>> getSliders() {
        if (sliders == null) {
            loadSliders();
        }
        return sliders;
    }

    /**
     * Same lazy pattern as loadSeries, with a fixed URL and name, link and image read from each
     * element.
     */
    private void loadSliders() {
        sliders = new MutableLiveData<>();
        ArrayList<SliderJson> arrayList = new ArrayList<>();
        new Server().loadJSONArray("https://data.example/main/sliders.json", array -> {
            Log.d("LoadSlider...", "https://data.example/main/sliders.json");
            Log.d("LoadSlider...", array.toString());
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("name");
                    String link = object.getString("link");
                    String image = object.getString("image");
                    SliderJson sliderJson = new SliderJson(name,link,image);
                    arrayList.add(sliderJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sliders.postValue(arrayList);
        });
    }

    public MutableLiveData<User> getUser() {
        return user;
    }

    /**
     * setValue must run on the main thread; UpdateUser below uses postValue so that network
     * callbacks can update the user.
     */
    public static void setUser(User u) {
        user.setValue(u);
    }

    public static void UpdateUser(User newUser) {
        user.postValue(newUser);
    }

    public static String getPath() {
        return path;
    }

    public static void setPath(String path) {
        MyViewModel.path = path;
    }

    public static String getUID() {
        return UID;
    }

    public static void setUID(String UID) {
        MyViewModel.UID = UID;
    }
}
