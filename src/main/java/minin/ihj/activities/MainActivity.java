/*
 * Builds the home screen from three view-model streams: sliders feed an auto-advancing pager, the
 * series list is grouped into titled rows for a nested list, and the user stream sets the points
 * label. Grouping combines reading history, today's updated ids, keyword filters and descriptions
 * from YOTEPYA, and each series' status, and the full id-to-title map is saved to preferences on
 * every emission. Two public static flags, when true, make onResume rebuild the rows. A points
 * dialog leads either to a game screen or to a rewarded-ad flow, where a 10-second countdown
 * dialog runs while the ad loads and then the ad is shown and points are reported with a VPN flag.
 */
package minin.ihj.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import minin.ihj.R;
import minin.ihj.adapter.ImageAdapter;
import minin.ihj.adapter.ParentItemAdapter;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.ParentItem;
import minin.ihj.api.Series;
import minin.ihj.api.SliderJson;
import minin.ihj.api.User;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.History;
import minin.ihj.database.MyViewModel;
import minin.ihj.server.Server;

public class MainActivity extends AppCompatActivity {

    /**
     * When either flag is true on resume, the rows are rebuilt and both are reset to false;
     * nothing in this class sets them to true.
     */
    public static boolean isReadAnotherSeries = false;
    public static boolean isToggleBtnChange = false;

    /**
     * dialog is the ad countdown dialog, read by the timer ticks, onFinish and onDestroy;
     * point_dialog is created only in showDialog, so clickGame and clickWatchAd need clickPoint to
     * have run first.
     */
    Dialog dialog, point_dialog;
    CountDownTimer adTimer;
    /**
     * Static, so a loaded ad outlives a recreated activity; it is set back to null after each show
     * attempt, so the next click loads a new one.
     */
    private static RewardedAd rewardedAd;

    MyViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // The completion callback is empty, and later ad loads do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        viewModel = new ViewModelProvider(this).get(MyViewModel.class);

        // The VPN dialog is raised first, then the three observers are registered; each runs again
        // whenever its stream emits.
        showVPNDialog();

        loadSliders();
        showAllSeries();
        loadPoints();

    }

    private void loadPoints() {
        TextView pointText = findViewById(R.id.main_points_tv);
        viewModel.getUser().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User user) {
                pointText.setText(user.getPoints());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding only on a flag avoids redoing the grouping on every return to this screen;
        // clearing both makes the next resume skip it.
        if(isReadAnotherSeries||isToggleBtnChange){
            showAllSeries();
            isToggleBtnChange=false;
            isReadAnotherSeries=false;
        }
    }

    private void showAllSeries() {
        // Map keys become row titles and values hold category keywords; des_list gives each filter
        // row its description by position, so it needs at least as many entries as the map has.
        HashMap<String, String>filter_list=YOTEPYA.getParent_filter();
        ArrayList<String>des_list=YOTEPYA.getDescription();

        Log.d("Parent Filter..",filter_list.toString());
        Log.d("Description..",des_list.toString());
        //get all series list
        viewModel.getSeries().observe(this, new Observer<ArrayList<Series>>() {
            @Override
            public void onChanged(ArrayList<Series> seriesArrayList) {

                //get filtered list from allseries list
                ArrayList<ParentItem> items_list = getFilteredListFromRaw(seriesArrayList, des_list, filter_list);

                Log.d("Raw List", "size " + seriesArrayList.size());
                Log.d("Filtered List", "size "+items_list.size());

                //show items into recyclerview
                showAllSeries(items_list);

                //Save all series titles by series id
                SharedPreferences.Editor editor=getSharedPreferences("Download", Context.MODE_PRIVATE).edit();
                HashMap<String,String>map=new HashMap<>();
                for (Series series: seriesArrayList){
                    map.put(series.getSeries_id(),series.getTitle());
                }
                editor.putString("raw",new Gson().toJson(map));
                editor.apply();


            }
        });

    }

    /**
     * Rows come out in a fixed order: continue-reading (if history exists), today's updates (if
     * any match), one row per filter entry (added even when empty), then ongoing and completed
     * (each only if non-empty).
     */
    private ArrayList<ParentItem> getFilteredListFromRaw(ArrayList<Series> raw_list, ArrayList<String>des_list, HashMap<String, String> filter_list) {
        ArrayList<ParentItem> items_list = new ArrayList<>();

        History hist = new History(this, raw_list);
        // A null history collection means no continue-reading row.
        if (hist.getHistory_collection() != null) {
            items_list.add(new ParentItem("Continue to Read", "\u101e\u1004\u103a\u104f \u1016\u1010\u103a\u101c\u1000\u103a\u1005 \u1005\u102e\u1038\u101b\u102e\u1038\u1019\u103b\u102c\u1038...", hist.getHistory_collection()));
        }


        //For updated series today
        String today_date=YOTEPYA.getToday_date();
        Map<String,String> updated_map=YOTEPYA.getUpdated_date();
        // Skipped when today's date string is empty or no update map exists; dates are compared as
        // exact strings, so "2024-1-5" would not equal "2024-01-05".
        if(today_date.length()>0&&updated_map!=null){
            ArrayList<String> updated_id_list=new ArrayList<>();
            for (Map.Entry<String,String>entry:updated_map.entrySet()){
                String id=entry.getKey();
                String date=entry.getValue();

                if(date.equals(today_date)){
                    updated_id_list.add(id);
                }
            }

            if(updated_id_list.size()>0){
                ArrayList<Series> updated_series_list=new ArrayList<>();
                // The row follows the update map's iteration order; ids absent from raw_list are
                // dropped, and break keeps only the first series with each id.
                for (String eachId:updated_id_list){
                    for (Series series:raw_list){
                        if(series.getSeries_id().equals(eachId)){
                            updated_series_list.add(series);
                            break;
                        }
                    }
                }
                if(updated_series_list.size()>0){
                    items_list.add(new ParentItem("Today Updated Series", "\u101a\u1014\u1031\u1037\u1021\u1015\u102d\u102f\u1004\u103a\u1038\u101e\u1005\u103a\u1011\u103d\u1000\u103a\u101b\u103e\u102d\u101e\u1031\u102c\u1005\u102e\u1038\u101b\u102e\u1038\u1019\u103b\u102c\u1038...", updated_series_list));
                }
            }
        }



        ArrayList<Series> new_ones = new ArrayList<>();
        ArrayList<Series> end_ones = new ArrayList<>();

        // i indexes des_list and also marks the first filter pass, so the ongoing/completed split
        // runs once; with an empty filter map the split never runs and neither of those rows
        // appears.
        int i=0;
        for (Map.Entry<String, String> entry : filter_list.entrySet()) {
            String part_title = entry.getKey();
            ArrayList<Series> children_list = new ArrayList<>();

            String[] filter_category;
            String filter_string = entry.getValue().toLowerCase();
            // Without a comma the whole lower-cased value is the single keyword, e.g. "action";
            // "action,comedy" yields two keywords.
            if (!filter_string.contains(",")) {
                filter_category = new String[]{filter_string};
            } else {
                filter_category = filter_string.split(",");
            }

            //on the first pass, series are also collected into ongoing (new_ones) and completed (end_ones)
            for (Series series : raw_list) {
                if(i==0){
                    // Any status other than "ongoing" (case ignored), including an empty one,
                    // counts as completed.
                    if(series.getStatus().equalsIgnoreCase("ongoing")){
                        new_ones.add(series);
                    }else {
                        end_ones.add(series);
                    }
                }
                // Whitespace is removed and the text lower-cased, so "Sci Fi" becomes "scifi" and
                // matches the keyword "scifi"; break adds a series to a row once even when several
                // keywords match.
                String category = series.getCategory().replaceAll("\\s+", "").toLowerCase();
                for (String each_filter : filter_category) {
                    if (category.contains(each_filter) || category.matches("(.*)" + each_filter + "(.*)")) {
                        children_list.add(series);
                        break;
                    }
                }
            }
            // A des_list shorter than the filter map throws IndexOutOfBoundsException here.
            String des=des_list.get(i);
            i++;
            items_list.add(new ParentItem(part_title, des, children_list));
        }

        if(new_ones.size()>0){
            items_list.add(new ParentItem("Ongoing Series","\u1010\u1004\u103a\u1006\u1000\u103a\u1006\u1032 \u1005\u102e\u1038\u101b\u102e\u1038\u1019\u103b\u102c\u1038",new_ones));
        }
        if(end_ones.size()>0){
            items_list.add(new ParentItem("Completed Series","\u1007\u102c\u1010\u103a\u101e\u102d\u1019\u103a\u1038\u101e\u103d\u102c\u1038\u101e\u1031\u102c \u1005\u102e\u1038\u101b\u102e\u1038\u1019\u103b\u102c\u1038",end_ones));
        }

        return items_list;
    }

    /**
     * A new adapter and layout manager are made on each call, so every emission replaces the whole
     * list display.
     */
    private void showAllSeries(ArrayList<ParentItem> items_list) {

        RecyclerView recyclerView = findViewById(R.id.parent_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        ParentItemAdapter parentItemAdapter = new ParentItemAdapter(items_list);
        recyclerView.setAdapter(parentItemAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadSliders() {
        // The pager and its indicator are rebuilt on every emission of sliders, and the
        // adapter's timer is given 3000 ms.
        viewModel.getSliders().observe(this, new Observer<ArrayList<SliderJson>>() {
            @Override
            public void onChanged(ArrayList<SliderJson> sliders) {
                ViewPager viewPager = findViewById(R.id.main_view_pager);
                ImageAdapter imageAdapter = new ImageAdapter(MainActivity.this, sliders);
                viewPager.setAdapter(imageAdapter);
                viewPager.setCurrentItem(0);
                imageAdapter.setTimer(viewPager, 3000);

                TabLayout tabLayout = findViewById(R.id.main_tab_indicator);
                // Passing true makes the indicator tabs refresh when the pager adapter's data
                // changes.
                tabLayout.setupWithViewPager(viewPager, true);
            }
        });
    }

    public void clickSetting(View view) {
        Intent intent=new Intent(this,SettingActivity.class);
        startActivity(intent);
    }

    public void clickSearch(View view) {

        Intent intent = new Intent(this, SeeMoreActivity.class);
        // Opens the list screen with key set to "search" as its only extra.
        intent.putExtra("key", "search");
        startActivity(intent);
    }

    /**
     * Tries a Custom Tab with a bg_color toolbar; on any exception the error text is toasted and
     * the URL goes to a plain ACTION_VIEW intent, which sits outside the try.
     */
    public void openWebView(String website) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(getResources().getColor(R.color.bg_color))
                    .build());
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(website));
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(website));
            startActivity(i);
        }
    }


    public void clickGoPaid(View view) {
        // Package names come from YOTEPYA; goXcomicYotePya handles both the same way.
        String package_paid = YOTEPYA.getPaid_app_package();
        goXcomicYotePya(package_paid);
    }

    public void clickGoFree(View view) {
        String package_free = YOTEPYA.getFree_app_package();
        goXcomicYotePya(package_free);
    }

    private void goXcomicYotePya(String package_name) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry; setFlags then throws, and the catch logs it and shows the toast.
            Intent intent = getPackageManager().getLaunchIntentForPackage(package_name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("...", ex.toString());
            Toast.makeText(this, "XCOMIC YOTE PYA APP \u1019\u101b\u103e\u102d\u1015\u102b \u1021\u101b\u1004\u103a \u1012\u1031\u102b\u1004\u103a\u1038\u101c\u1031\u102c\u1037\u1006\u103d\u1032\u1015\u102b...", Toast.LENGTH_SHORT).show();
        }
    }

    private void showVPNDialog() {
        // The dialog appears only when checkVPN reports false; it cannot be cancelled, so only the
        // OKAY button closes it.
        boolean isVPN = new Server().checkVPN(this);
        if (!isVPN) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.update_dialog);
            dialog.setCancelable(false);

            TextView txt = dialog.findViewById(R.id.update_dialog_message);
            txt.setText("We do not collect any information or your personal data. But For Your Privacy and Network Safety. Please use VPN.\n\nVPN \u1019\u101e\u102f\u1036\u1038\u101b\u1004\u103a \u101d\u1004\u103a\u1019\u101b\u1010\u102c\u104a Review \u1010\u103d\u1031\u1019\u1015\u1031\u102b\u103a\u1010\u102c\u104a \u1005\u102c\u1010\u103d\u1031\u1019\u1019\u103c\u1004\u103a\u101b\u1010\u102c\u104a \u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u1015\u1031\u102b\u103a\u1010\u102c\u104a \u101e\u102f\u1036\u1038\u1014\u1031\u101b\u1004\u103a\u1038 \u101e\u1030\u1037\u1018\u102c\u101e\u102c \u1015\u103c\u1014\u103a\u1011\u103d\u1000\u103a\u101e\u103d\u102c\u1038\u1010\u102c\u1019\u103b\u102d\u102f\u1038 \u1005\u101e\u1016\u103c\u1004\u103a\u1037 \u1019\u1000\u103c\u102c\u1001\u100f \u1016\u103c\u1005\u103a\u1010\u1010\u103a\u1015\u102b\u1010\u101a\u103a\u104b VPN \u1019\u101e\u102f\u1036\u1038\u101b\u1004\u103a \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101c\u100a\u103a\u1038 \u1021\u101b\u1014\u100a\u103a\u1038\u1015\u102b\u1010\u101a\u103a\u104b \u1012\u102b\u1000\u103c\u1031\u102c\u1004\u103a\u1037 VPN \u101e\u102f\u1036\u1038\u1005\u1031\u1001\u103b\u1004\u103a\u1015\u102b\u1010\u101a\u103a");
            Button button = dialog.findViewById(R.id.update_dialog_btn);
            button.setText("OKAY");
            button.setOnClickListener(v -> {
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    private void showDialog() {
        // Each call makes a new cancelable dialog and replaces the previous reference.
        point_dialog = new Dialog(this);
        point_dialog.setCancelable(true);
        point_dialog.setContentView(R.layout.custom_dialog_for_get_point);

        point_dialog.show();

    }

    public void clickPoint(View view) {
        showDialog();
    }

    public void clickGame(View view) {
        // Closes the points dialog, if open, before leaving for the game.
        if(point_dialog.isShowing()){
            point_dialog.dismiss();
        }
        Intent intent=new Intent(this,GameActivity.class);
        startActivity(intent);
    }


    public void clickWatchAd(View view) {
        if(point_dialog.isShowing()){
            point_dialog.dismiss();
        }
        // The countdown dialog must exist before the timer starts, since its ticks write into it.
        showDialogAdsTimer();
        doRewardedVideoProcess();

    }
/**
 * A load starts only when no ad is cached; the timer does not wait for it, so after 10 s the ad
 * shows only if the load has finished, else a toast appears and the next click tries again.
 */
private void doRewardedVideoProcess(){
    if (rewardedAd == null) {
        AdsLoader adsLoader = new AdsLoader();
        adsLoader.loadRewardedAd(this, YOTEPYA.getPoint_reward(), ad -> {
            rewardedAd = ad;
        });
    }

    // 10000 ms total with 1000 ms ticks; integer division truncates, so 9400 ms left shows 9.
    adTimer = new CountDownTimer(10*1000,1000){

        @Override
        public void onTick(long millisUntilFinished) {
            int count = (int) (millisUntilFinished/1000);
            // dialog is null-checked since onTick reads the field, not the instance made in
            // showDialogAdsTimer.
            if(dialog!=null) {
                TextView txt = dialog.findViewById(R.id.watch_ad_timer);
                txt.setText("" + count);
            }

        }

        @Override
        public void onFinish() {
            if(dialog!=null){
                dialog.dismiss();
            }
            if(rewardedAd!=null){
                AdsLoader adsLoader = new AdsLoader();
                // On a ready ad, points are requested with vpnValue "0" when a VPN is detected and
                // "1" when not, plus two "0" fields and type "video"; success triggers a profile
                // reload with an empty callback and a toast picked by a fresh VPN check.
                adsLoader.showRewardedAds(rewardedAd, MainActivity.this, isReady -> {
                    if (isReady) {
                        boolean isVPN  = new Server().checkVPN(MainActivity.this);
                        String vpnValue;
                        if (isVPN){
                            vpnValue = "0";
                        }else {
                            vpnValue = "1";
                        }
                        new Server().upDatePointForWatchingAds(MyViewModel.getPath(),
                                MyViewModel.getUID(),
                                "0",
                                "0",
                                vpnValue,
                                "video",
                                isSuccess -> {
                                    if(isSuccess){
                                        new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), access -> {

                                        });
                                        if(new Server().checkVPN(MainActivity.this)){
                                            Toast.makeText(MainActivity.this, "VPN \u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1049) \u1015\u103d\u102d\u102f\u1004\u103a\u1037 \u101b\u1015\u102b\u101e\u100a\u103a", Toast.LENGTH_SHORT).show();
                                        }else {
                                            Toast.makeText(MainActivity.this, "VPN \u1019\u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1045) \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c \u101b\u1015\u102b\u101e\u100a\u103a", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
                // Cleared as soon as the ad is handed to showRewardedAds, before its callback
                // runs, so one loaded ad is shown at most once.
                rewardedAd=null;
            }else {
                Toast.makeText(MainActivity.this, "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u101b\u101e\u1031\u1038\u1015\u102b \u1001\u100f\u1014\u1031\u1019\u103e \u1015\u103c\u1014\u103a\u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1000\u103c\u100a\u103a\u1037\u1015\u102b VPN \u1014\u1032\u1037\u1006\u102d\u102f \u1015\u102d\u102f\u1019\u103c\u1014\u103a\u1015\u102b\u1010\u101a\u103a", Toast.LENGTH_SHORT).show();
            }
        }
    }.start();
}


    /**
     * Not cancelable, so only onFinish closes it after the 10 seconds, or onDestroy before.
     */
    private void showDialogAdsTimer() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.custom_dialog_for_rewarded_ad);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The ad countdown and its dialog end with the screen.
        if (adTimer != null) adTimer.cancel();
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    public void clickDownload(View view) {
        Intent intent=new Intent(this,DownloadActivity.class);
        startActivity(intent);
    }
}
