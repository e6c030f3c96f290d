/*
 * Wraps AndroidNetworking requests to the app's backend and hands results back through listener
 * callbacks rather than return values, since every request completes asynchronously. Seven methods
 * report through SuccessListener and pass false on a network error or when an expected JSON key is
 * missing. getView and loadEpisodes pass null instead, and shopItem and spinGame pass an object
 * holding a message. Configuration, dates and update times are not returned but written into
 * static setters of YOTEPYA, and profile data goes into MyViewModel's user LiveData. checkVPN and
 * startCountDown are local helpers that send no request.
 */
package minin.ihj.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import minin.ihj.api.User;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.listener.CountDownListener;
import minin.ihj.listener.JSONObjectListener;
import minin.ihj.listener.JSONArrayListener;
import minin.ihj.listener.SuccessListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
    /**
     * GETs the resource at url/series_id; the listener receives the parsed object or, on any
     * network or parse error, null, so callers must check for null.
     */
    public void getView(String url,String series_id, JSONObjectListener jsonObjectListener){
        AndroidNetworking.get(url + "/" + series_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        jsonObjectListener.success(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        jsonObjectListener.success(null);
                        Log.d("GetView",anError.toString());
                    }
                });
    }
    /**
     * POSTs series_id and type as form fields; it takes no listener, so the caller never learns
     * the outcome and the response is only logged.
     */
    public void addView(String url,String series_id,String type){
        AndroidNetworking.post(url)
                .addBodyParameter("series_id",series_id)
                .addBodyParameter("type",type)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("AddView",response.toString());
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("AddView",anError.toString());
                    }
                });
    }
    /**
     * GETs a JSON array for the listener; unlike loadJSONArray, a failure still reaches the
     * listener, as null.
     */
    public void loadEpisodes(String url, JSONArrayListener jsonArrayListener) {
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        jsonArrayListener.success(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        jsonArrayListener.success(null);
                        Log.d("Server ->", "Updated Time \n"+anError.toString());
                    }
                });
    }

    /**
     * GETs a JSON object and stores its datetime string through YOTEPYA.setToday_date before
     * reporting true; a missing datetime key reports false and stores nothing.
     */
    public void loadTodayDate(String url, SuccessListener successListener){
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String time = response.getString("datetime");
                            // The date is stored before the listener fires, so a success handler
                            // can read it back from YOTEPYA.
                            YOTEPYA.setToday_date(time);
                            successListener.success(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            successListener.success(false);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                        Log.d("Server ->", "Updated Time \n"+anError.toString());
                    }
                });
    }

    /**
     * Copies every top-level key of the response into a string map and stores the whole map
     * through one of two YOTEPYA setters.
     */
    public void loadUpdatedTime(String path, SuccessListener successListener) {
        HashMap<String, String> map = new HashMap<>();
        AndroidNetworking.get(path)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray keys = response.names();
                            Objects.requireNonNull(keys);
                            for (int i = 0; i < keys.length(); i++) {
                                String key = keys.getString(i);
                                String value = response.getString(key);
                                map.put(key, value);
                            }
                            // The URL picks the setter: a path containing "human" goes to
                            // setUpdated_time and any other path to setUpdated_date, so
                            // ".../human/list.json" selects setUpdated_time.
                            if (path.contains("human")) {
                                YOTEPYA.setUpdated_time(map);
                            } else {
                                YOTEPYA.setUpdated_date(map);
                            }
                            successListener.success(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            successListener.success(false);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                        Log.d("Server ->", "Updated Time \n"+anError.toString());
                    }
                });
    }

    /**
     * Joins path and id_or_name without adding a separator, then builds a User from the points and
     * coffee strings.
     */
    public void loadProfile(String path, String id_or_name, SuccessListener successListener) {
        AndroidNetworking.get(path + id_or_name)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String points = response.getString("points");
                            String coffee = response.getString("coffee");
                            User user = new User(points, coffee);
                            // The listener hears true before the user is posted, and postValue
                            // delivers later anyway, so a success handler cannot rely on
                            // MyViewModel.getUser already holding the new User.
                            successListener.success(true);
                            MyViewModel.UpdateUser(user);
                            Log.d("Process", " -> set profile ");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("Error", " -> load profile error ");
                            successListener.success(false);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                        Log.d("ERROR ->", "Server Load Profile Error " + anError.toString());
                    }
                });
    }

    /**
     * PUTs to url + device_id. The wire names differ from the parameter names: point_or_coffee is
     * sent as operator and add_subtract as format. The listener gets the boolean result field, or
     * false on error or when result is missing.
     */
    public void upDatePointForWatchingAds(String url, String device_id, String type, String point_or_coffee, String vpn_on_off, String add_subtract, SuccessListener successListener) {
        AndroidNetworking.put(url + device_id)
                .addBodyParameter("type", type)
                .addBodyParameter("operator", point_or_coffee)
                .addBodyParameter("vpn", vpn_on_off)
                .addBodyParameter("format", add_subtract)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean result = response.getBoolean("result");
                            successListener.success(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            successListener.success(false);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                    }
                });
    }

    /**
     * Same request as upDatePointForWatchingAds except that amount replaces format, so the body
     * fields are type, operator, amount and vpn.
     */
    public void upDatePointForReadingEpisodes(String url, String device_id, String type, String point_or_coffee, String vpn_on_off, String amount, SuccessListener successListener) {
        AndroidNetworking.put(url + device_id)
                .addBodyParameter("type", type)
                .addBodyParameter("operator", point_or_coffee)
                .addBodyParameter("amount", amount)
                .addBodyParameter("vpn", vpn_on_off)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean result = response.getBoolean("result");
                            successListener.success(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            successListener.success(false);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                    }
                });
    }

    /**
     * Derives the endpoint from the wallet URL. replaceAll replaces every occurrence of "wallet/",
     * so ".../api/wallet/" becomes ".../api/buyPack". The device id is sent as deviceUID and pack
     * as pack.
     */
    public void shopItem(String shop_url, String device_id, String pack, JSONObjectListener jsonObjectListener) {
        AndroidNetworking.post(shop_url.replaceAll("wallet/", "buyPack"))
                .addBodyParameter("deviceUID", device_id)
                .addBodyParameter("pack", pack)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        jsonObjectListener.success(response);
                        Log.d("Server Test", response.toString());
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the listener still gets a non-null object whose only key is
                        // message, holding the error text.
                        jsonObjectListener.success(new JSONObject(Collections.singletonMap("message", anError.toString())));
                        Log.d("ERROR", "Server Shop Item-> " + anError.toString());
                    }
                });
    }

    /**
     * Like shopItem, but "wallet/" becomes playSpin and pack is sent as position.
     */
    public void spinGame(String spin_url, String device_id, String pack, JSONObjectListener jsonObjectListener) {
        AndroidNetworking.post(spin_url.replaceAll("wallet/", "playSpin"))
                .addBodyParameter("deviceUID", device_id)
                .addBodyParameter("position", pack)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        jsonObjectListener.success(response);
                        Log.d("Server spinGame Respond", response.toString());
                    }

                    @Override
                    public void onError(ANError anError) {
                        jsonObjectListener.success(new JSONObject(Collections.singletonMap("message", anError.toString())));
                        Log.d("ERROR", "Server Shop Item-> " + anError.toString());
                    }
                });
    }

    /**
     * GETs the remote configuration and lets setServer apply it; only a network error reports
     * false here, while parse errors are reported by setServer.
     */
    public void loadServer(String url, SuccessListener successListener) {
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        setServer(response, successListener);
                        Log.d("Load Server Respond", response.toString());
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                        Log.d("ERROR", "Load Server Respond " + anError.toString());
                    }
                });
    }

    /**
     * Applies the configuration field by field through YOTEPYA setters, in the order below. The
     * first missing or mistyped key throws JSONException, which skips every later setter and
     * reports false, while the setters already called keep their new values.
     */
    private void setServer(JSONObject object, SuccessListener successListener) {
        try {
            YOTEPYA.setBanner(object.getString("banner"));
            YOTEPYA.setNative_id(object.getString("native_id"));
            YOTEPYA.setIntent_inter(object.getString("intent_inter"));
            YOTEPYA.setRead_inter(object.getString("read_inter"));
            YOTEPYA.setCoffee_reward(object.getString("coffee_reward"));
            YOTEPYA.setPoint_reward(object.getString("point_reward"));
            YOTEPYA.setGame_reward(object.getString("game_reward"));
            YOTEPYA.setDownload_inter(object.getString("download_inter"));
            YOTEPYA.setDownload_reward(object.getString("download_reward"));
            YOTEPYA.setPath(object.getString("path"));
            YOTEPYA.setPhoto_path(object.getString("photo_path"));
            YOTEPYA.setPaid_app_link(object.getString("paid_app_link"));
            YOTEPYA.setFree_app_link(object.getString("free_app_link"));
            YOTEPYA.setPaid_app_package(object.getString("paid_app_package"));
            YOTEPYA.setFree_app_package(object.getString("free_app_package"));
            YOTEPYA.setUpdate_link(object.getString("update_link"));
            YOTEPYA.setUpdate_message(object.getString("update_message"));
            YOTEPYA.setVersion(object.getString("version"));
            YOTEPYA.setSponsored_link(object.getString("sponsored_link"));
            YOTEPYA.setSponsored_photo(object.getString("sponsored_photo"));
            //true or false
            YOTEPYA.setIs_sponsored(object.getBoolean("is_sponsored"));
            YOTEPYA.setIs_update_forced(object.getBoolean("is_update_forced"));
            YOTEPYA.setIs_server_on(object.getBoolean("is_server_on"));
            YOTEPYA.setBlog_reward(object.getString("blog_reward"));
            YOTEPYA.setIs_test_server_on(object.getBoolean("is_test_server_on"));
            //supports
            YOTEPYA.setSupports(object.getJSONArray("supports"));
            //description
            JSONArray description = object.getJSONArray("description");
            ArrayList<String> desc_arraylist = new ArrayList<>();
            // Each element is read on its own, and a failing one is only logged and left out, so
            // one bad entry does not fail the whole configuration.
            for (int i = 0; i < description.length(); i++) {
                try {
                    desc_arraylist.add(description.getString(i));
                } catch (Exception e) {
                    Log.d("Error...", e.toString());
                }
            }
            YOTEPYA.setDescription(desc_arraylist);
            //setTab
            JSONArray tabs = object.getJSONArray("tabs");
            ArrayList<String> tabs_arrayList = new ArrayList<>();
            // Same per-element handling as description.
            for (int i = 0; i < tabs.length(); i++) {
                try {
                    tabs_arrayList.add(tabs.getString(i));
                } catch (Exception e) {
                    Log.d("Error...", e.toString());
                }
            }
            YOTEPYA.setTabs(tabs_arrayList);

            //setParentFilter
            HashMap<String, String> parent_filter = new LinkedHashMap<>();
            JSONObject parentFilterObject = object.getJSONObject("parent_filter");
            JSONArray keys = parentFilterObject.names();
            Objects.requireNonNull(keys);
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                String value = parentFilterObject.getString(key);
                parent_filter.put(key, value);
            }

            Log.d("...", parent_filter.toString());
            YOTEPYA.setParent_filter(parent_filter);
            // Reached only after every key above was read, so true means the whole configuration
            // was applied.
            successListener.success(true);
        } catch (JSONException e) {
            successListener.success(false);
            Log.d("Error set server", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * POSTs the device id as deviceUID; the listener gets the boolean result field, or false on
     * error or when result is missing.
     */
    public void createUser(String url, String deviceID, SuccessListener successListener) {
        AndroidNetworking.post(url)
                .addBodyParameter("deviceUID", deviceID)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("....", response.toString());
                        try {
                            boolean isCreated = response.getBoolean("result");
                            successListener.success(isCreated);
                        } catch (JSONException e) {
                            successListener.success(false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        successListener.success(false);
                    }
                });
    }

    /**
     * Plain GET for a JSON array, used by the loaders in MyViewModel; the listener receives the
     * parsed array, and errors are logged.
     */
    public void loadJSONArray(String url, JSONArrayListener jsonArrayListener) {
        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        jsonArrayListener.success(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("Server : Load JSON Array ->", anError.toString());
                    }
                });
    }

    /**
     * Asks ConnectivityManager for the VPN network type; returns true only when such a network
     * exists and is connected or connecting, and false when there is none.
     */
    public boolean checkVPN(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vpnInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return vpnInfo != null && vpnInfo.isConnectedOrConnecting();
    }
    /**
     * Static, unlike the request methods; count and interval are in milliseconds, each tick
     * reports whole seconds left, and the end reports true.
     */
    public static void startCountDown(long count, long interval,SuccessListener successListener,CountDownListener listener){
        new CountDownTimer(count, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the integer division, which
                // truncates, so 4500 ms left reports 4.
                listener.counting((int) millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                successListener.success(true);
            }
        }.start();
    }
}
