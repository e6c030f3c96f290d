/*
 * Acts as a process-wide store of settings. Every field and method is static, so a value written
 * through a setter is seen by every reader until it is overwritten. Nothing is given a starting
 * value here, so strings, maps, lists and the array read as null and the flags as false until the
 * matching setter runs. Callers must therefore fill it before reading. Most setters store the
 * reference they are given; only setSupports builds its own array, from a JSONArray.
 */
package minin.ihj.api;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every member is static, so creating an instance gives access to nothing extra.
 */
public class YOTEPYA {

    /**
     * The caller's map itself is stored, not a copy, so changes made to it after setUpdated_date
     * are visible here. The same holds for parent_filter, updated_time, description and tabs.
     */
    private static HashMap<String, String> updated_date;

    /**
     * Returns the string exactly as set; no date parsing or checking happens here.
     */
    public static String getToday_date() {
        return today_date;
    }

    public static void setToday_date(String today_date) {
        YOTEPYA.today_date = today_date;
    }

    /**
     * Declared after its accessors, which is legal for a static field; its position in the class
     * has no effect.
     */
    private static String today_date;

    private static HashMap<String, String> parent_filter;

    private static HashMap<String,String> updated_time;

    public static void setDescription(ArrayList<String> description) {
        YOTEPYA.description = description;
    }

    private static ArrayList<String> description;

    public static HashMap<String, String> getUpdated_date() {
        return updated_date;
    }

    public static void setUpdated_date(HashMap<String, String> updated_date) {
        YOTEPYA.updated_date = updated_date;
    }

    public static void setParent_filter(HashMap<String, String> parent_filter) {
        YOTEPYA.parent_filter = parent_filter;
    }

    public static HashMap<String, String> getParent_filter() {
        return parent_filter;
    }

    //server is testing?
    private static boolean is_test_server_on;

    //SHOW SPONSORED BLOG
    private static boolean is_sponsored;


    //BANNER
    private static String banner;

    //PATH
    private static String path;

    //BLOG_REWARD
    private static String blog_reward;

    public static ArrayList<String> getDescription() {
        return description;
    }

    private static String download_inter;

    private static String download_reward;

    //ALL TABS
    private static ArrayList<String> tabs;

    /**
     * Named after the field, without the is prefix used by the other boolean getters; it returns
     * false until setIs_sponsored(true) is called.
     */
    public static boolean is_sponsored() {
        return is_sponsored;
    }

    public static void setIs_sponsored(boolean is_sponsored) {
        YOTEPYA.is_sponsored = is_sponsored;
    }

    //SPONSORED BLOG
    private static String sponsored_photo;
    /**
     * Paired with sponsored_photo under the comment above; both are set on their own, so one can
     * hold a value while the other is still null.
     */
    private static String sponsored_link;

    //SUPPORT PAGES
    private static String[] supports;

    //is server on?
    private static boolean is_server_on;

    //native ad id
    private static String native_id;

    //free_app_package
    private static String free_app_package;

    //paid_app_package
    private static String paid_app_package;

    //free_app_link
    private static String free_app_link;

    //paid_app_link
    private static String paid_app_link;

    //app version
    private static String version;

    //force update?
    private static boolean is_update_forced;

    //update link
    private static String update_link;

    //update message
    private static String update_message;

    //intent inter id
    private static String intent_inter;

    //read inter id
    private static String read_inter;

    //coffee reward id
    private static String coffee_reward;

    //point reward id
    private static String point_reward;

    //game reward id
    private static String game_reward;

    //photo path
    private static String photo_path;

    public static void setUpdated_time(HashMap<String, String> updated_time) {
        YOTEPYA.updated_time = updated_time;
    }

    public static HashMap<String, String> getUpdated_time() {
        return updated_time;
    }

    public static void setIs_test_server_on(boolean is_test_server_on) {
        YOTEPYA.is_test_server_on = is_test_server_on;
    }

    /**
     * False until set, so code that reads it before the settings are filled sees the test flag
     * off.
     */
    public static boolean isIs_test_server_on() {
        return is_test_server_on;
    }

    public static String getBlog_reward() {
        return blog_reward;
    }

    public static void setBlog_reward(String blog_reward) {
        YOTEPYA.blog_reward = blog_reward;
    }

    /**
     * Returns the stored array itself, so writing into it changes the shared value; it is null
     * until setSupports runs.
     */
    public static String[] getSupports() {
        return supports;
    }

    /**
     * Copies each element into a new String[] of the same length and only then replaces the field.
     * An empty JSONArray gives an empty array, and a JSONException thrown partway leaves the
     * previous array in place.
     */
    public static void setSupports(JSONArray supports) throws JSONException {
        String[] supportArray = new String[supports.length()];
        for (int i = 0; i < supports.length(); i++) {
            supportArray[i] = supports.getString(i);
        }
        YOTEPYA.supports = supportArray;
    }

    public static boolean isIs_update_forced() {
        return is_update_forced;
    }

    public static void setIs_update_forced(boolean is_update_forced) {
        YOTEPYA.is_update_forced = is_update_forced;
    }

    /**
     * Reads false until setIs_server_on(true) runs, so anything checking it before the settings
     * are filled sees the server as off.
     */
    public static boolean isIs_server_on() {
        return is_server_on;
    }

    public static void setIs_server_on(boolean is_server_on) {
        YOTEPYA.is_server_on = is_server_on;
    }

    public static String getNative_id() {
        return native_id;
    }

    public static String getIntent_inter() {
        return intent_inter;
    }

    public static String getRead_inter() {
        return read_inter;
    }

    public static String getCoffee_reward() {
        return coffee_reward;
    }

    public static String getPoint_reward() {
        return point_reward;
    }

    public static String getGame_reward() {
        return game_reward;
    }

    public static String getPath() {
        return path;
    }

    public static String getPhoto_path() {
        return photo_path;
    }

    public static String getPaid_app_link() {
        return paid_app_link;
    }

    public static String getFree_app_link() {
        return free_app_link;
    }

    public static String getPaid_app_package() {
        return paid_app_package;
    }

    public static String getFree_app_package() {
        return free_app_package;
    }

    public static String getUpdate_link() {
        return update_link;
    }

    public static String getUpdate_message() {
        return update_message;
    }

    public static String getVersion() {
        return version;
    }

    public static void setNative_id(String native_id) {
        YOTEPYA.native_id = native_id;
    }

    public static void setIntent_inter(String intent_inter) {
        YOTEPYA.intent_inter = intent_inter;
    }

    public static void setRead_inter(String read_inter) {
        YOTEPYA.read_inter = read_inter;
    }

    public static void setCoffee_reward(String coffee_reward) {
        YOTEPYA.coffee_reward = coffee_reward;
    }

    public static void setPoint_reward(String point_reward) {
        YOTEPYA.point_reward = point_reward;
    }

    public static void setGame_reward(String game_reward) {
        YOTEPYA.game_reward = game_reward;
    }

    public static void setPath(String path) {
        YOTEPYA.path = path;
    }

    public static void setPhoto_path(String photo_path) {
        YOTEPYA.photo_path = photo_path;
    }

    public static void setPaid_app_link(String paid_app_link) {
        YOTEPYA.paid_app_link = paid_app_link;
    }

    public static void setFree_app_link(String free_app_link) {
        YOTEPYA.free_app_link = free_app_link;
    }

    public static void setPaid_app_package(String paid_app_package) {
        YOTEPYA.paid_app_package = paid_app_package;
    }

    public static void setFree_app_package(String free_app_package) {
        YOTEPYA.free_app_package = free_app_package;
    }

    public static void setUpdate_link(String update_link) {
        YOTEPYA.update_link = update_link;
    }

    public static void setUpdate_message(String update_message) {
        YOTEPYA.update_message = update_message;
    }

    public static void setVersion(String version) {
        YOTEPYA.version = version;
    }

    public static String getSponsored_photo() {
        return sponsored_photo;
    }

    public static void setSponsored_photo(String sponsored_photo) {
        YOTEPYA.sponsored_photo = sponsored_photo;
    }

    public static String getSponsored_link() {
        return sponsored_link;
    }

    public static void setSponsored_link(String sponsored_link) {
        YOTEPYA.sponsored_link = sponsored_link;
    }

    public static String getBanner() {
        return banner;
    }

    public static void setBanner(String banner) {
        YOTEPYA.banner = banner;
    }

    /**
     * Returns the same list that was passed to setTabs, so changes made through either reference
     * affect the other.
     */
    public static ArrayList<String> getTabs() {
        return tabs;
    }

    public static void setTabs(ArrayList<String> tabs) {
        YOTEPYA.tabs = tabs;
    }

    /**
     * Null until set, like every other string setting here.
     */
    public static String getDownload_inter() {
        return download_inter;
    }

    public static String getDownload_reward() {
        return download_reward;
    }

    public static void setDownload_inter(String download_inter) {
        YOTEPYA.download_inter = download_inter;
    }

    /**
     * Overwrites any earlier value with no check on the new string, and null is accepted.
     */
    public static void setDownload_reward(String download_reward) {
        YOTEPYA.download_reward = download_reward;
    }
}
