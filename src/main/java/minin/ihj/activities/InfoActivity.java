/*
 * Shows a single series' detail screen, built from the launching Intent's extras, with three tabs:
 * an episode list, a download list and a long review. onCreate runs a fixed chain of setup steps;
 * the episode list is fetched from "<link>episodes.json" and stored in download_list, which both
 * tabs' adapters share. The loading animation is replaced only once the list has arrived and a 3 s
 * timer has fired, so isDataLoaded, isDurationDone and the tab flags are shared between the
 * callbacks. Reading an episode goes through an interstitial, a point charge or a rewarded ad, and
 * downloading goes through a rewarded or interstitial ad. Read-episode ids and the series history
 * are kept in SharedPreferences.
 */
package minin.ihj.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.ViewModelProvider;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import minin.ihj.R;
import minin.ihj.adapter.DownloadAdapter;
import minin.ihj.adapter.InfoEpisodesAdapter;
import minin.ihj.adapter.ItemDecoration;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.Episodes;
import minin.ihj.api.GetName;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.listener.OnDownloadCallBack;
import minin.ihj.listener.SuccessListener;
import minin.ihj.server.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends AppCompatActivity {
    private static final String TAG = "INFO_Activity";
    private FrameLayout adContainerView;
    private AdView adView;
    private RecyclerView episode_recyclerView, download_recycler_view;
    private String content;
    LottieAnimationView loadingAnimation;
    public ArrayList<Episodes> download_list;
    /**
     * Loading gate: the list appears only when isDataLoaded (episodes arrived) and isDurationDone
     * (3 s timer fired) are both true, whichever comes first; the tab flags say which list to
     * reveal.
     */
    private boolean isDurationDone = false, isDataLoaded = false, isDownloadTabEnable = false;
    String series_id, path;
    public static int position;
    /**
     * Static, so a rewarded ad loaded earlier stays cached across instances of this screen until
     * it is shown, when doRewardedAdProcess sets it back to null.
     */
    private static RewardedAd rewardedAd;
    SharedPreferences pf;
    SharedPreferences.Editor editor;
    /**
     * Set by goReadActivity and read in onResume, so the episode adapter is rebuilt once after
     * returning from the reader.
     */
    public static boolean isIncreaseReadEp;
    TextView longReview;
    ImageView sponsor_info;
    public static boolean isIncreaseDownloadedEp;
    Dialog dialog;
    boolean isEpisodeTabEnable = true;
    /**
     * Count of finished files for the current download; downloadNow resets it to 0 before it
     * starts.
     */
    int progress = 0;
    String ep_name = "";
    ArrayList<String> collection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        longReview = findViewById(R.id.long_review);
        loadingAnimation = findViewById(R.id.loading_animation);
        episode_recyclerView = findViewById(R.id.info_episode_recyclerview);
        download_recycler_view = findViewById(R.id.info_download_recyclerview);

        // Forces the light theme for the app's default night mode before any of the content below
        // is drawn.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The networking library must be initialized before downloadNow calls
        // AndroidNetworking.download.
        AndroidNetworking.initialize(getApplicationContext());
        MobileAds.initialize(this, initializationStatus -> {
        });
        // Ad requests from the listed device IDs are served as test ads by the Mobile Ads SDK.
        List<String> testDeviceIds = Arrays.asList("b5a1c7f1-3779-477a-a98e-10caladlabe1");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // "READEPISODES" maps each series id to a comma-joined list of read episode ids; pf and
        // editor are kept as fields for saveReadEpisodes.
        pf = getSharedPreferences("READEPISODES", MODE_PRIVATE);
        editor = pf.edit();

        series_id = getIntent().getStringExtra("id");

        // To load online view
        path = MyViewModel.getPath().replaceAll("wallet/", "view");

        // Steps run in this order in one try, so an exception in any step skips every later one;
        // for example, a missing "categories" extra throws in setTextViews, and episodes, banner
        // and tabs are then never set up.
        try {
            setTextViews();
            setImage();
            DataLoading();
            bannerProcess();
            sponsorProcess();
            tabProcess();
            loadPoints();
            setView();
            // An interstitial is attempted each time the screen opens; its result is ignored.
            new AdsLoader().doInterstitialAdsProcess(this, YOTEPYA.getIntent_inter(), success -> {
            });
        } catch (Exception e) {
            Toast.makeText(this, "Error ! Restart app", Toast.LENGTH_SHORT).show();
            Log.d("Restart app reason", e.toString());
        }
    }

    private void loadPoints() {
        TextView points = findViewById(R.id.info_points_textview);
        // The observer is bound to this activity's lifecycle, so the text refreshes whenever the
        // user data changes while the screen is active.
        new ViewModelProvider(this).get(MyViewModel.class).getUser().observe(this, user ->
                points.setText("Total Points - " + user.getPoints() + " points"));
    }


    private void bannerProcess() {
        adContainerView = findViewById(R.id.info_ad_view_container);
        // Posted so loadBanner runs after layout, when the container's width is known to
        // getAdSize.
        adContainerView.post(this::loadBanner);
    }


    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed before super.onResume; it is null
        // until loadBanner has run.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    /**
     * Called when returning to the activity after it was covered by another activity.
     */
    @Override
    public void onResume() {
        // Rebuilds the episode adapter from the cached list after the reader was opened from this
        // screen; the flag is cleared so it happens only once per reader visit.
        if (isIncreaseReadEp) {
            showRecyclerView(download_list);
            isIncreaseReadEp = false;
        }

        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadBanner() {
        // Create the banner ad view.
        adView = new AdView(this);
        // The banner unit id comes from YOTEPYA rather than being fixed here.
        adView.setAdUnitId(YOTEPYA.getBanner());

        adContainerView.setVisibility(View.VISIBLE);
        // Clears the container first, so calling loadBanner again does not stack a second banner.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The container's width in pixels; 0 means it has not been laid out yet.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Adaptive banners take a width in dp, so pixels are divided by density; for example, 1080
        // px at density 2.75 gives 392 dp after truncation.
        int adWidth = (int) (adWidthPixels / density);

        // Here the current orientation of the screen, as well as the ad width,
        // are used to get the adaptive banner size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void setImage() {
        ImageView image = findViewById(R.id.info_image);
        ImageView image_blur = findViewById(R.id.info_background_blur_img);
        String small_image = getIntent().getStringExtra("small_image");
        SharedPreferences statusPF = getSharedPreferences("YOTEPYA", MODE_PRIVATE);
        boolean isBlurOn = statusPF.getBoolean("isOpened", false);
        // The cover is loaded from the "small_image" URL only when the test server is off and
        // "isOpened" is set in "YOTEPYA"; otherwise the view keeps whatever image the layout gave
        // it.
        if (!YOTEPYA.isIs_test_server_on() && isBlurOn) {
            Picasso.get().load(small_image)
                    .placeholder(R.drawable.ic_logo)
                    .error(R.drawable.ic_logo)
                    .into(image);
        }

        // Picasso loads asynchronously, so this reads the drawable the ImageView holds right now,
        // which may be the placeholder rather than the downloaded cover.
        Drawable drawable = image.getDrawable();
        // The drawable is rendered into a bitmap at its intrinsic size because Palette works on
        // bitmaps; a drawable with no intrinsic size (-1) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        Palette palette = Palette.generate(bitmap);
        int darkVibrantColor = palette.getDarkVibrantColor(Color.TRANSPARENT);
        int darkMutedColor = palette.getDarkMutedColor(15192008);
        // Color.TRANSPARENT is 0, so 0 here means the palette had no dark vibrant swatch, and the
        // dark muted color (or its fallback) is used for both the backdrop and the navigation bar.
        if (darkVibrantColor == 0) {
            image_blur.setBackgroundColor(darkMutedColor);
            getWindow().setNavigationBarColor(darkMutedColor);
        } else {
            image_blur.setBackgroundColor(darkVibrantColor);
            getWindow().setNavigationBarColor(darkVibrantColor);
        }
    }

    private void setView() {
        TextView view = findViewById(R.id.info_review);
        // path is the user path with "wallet/" replaced by "view", and the view count for
        // series_id is requested from that endpoint.
        new Server().getView(path, series_id, object -> {
            try {

                // The reply must carry a "view" key; if it is missing the JSONException branch
                // blanks the text instead.
                view.setText("\uD83D\uDC41 " + object.getString("view"));
            } catch (JSONException e) {
                e.printStackTrace();
                view.setText("");
            }
        });
    }

    private void setTextViews() {
        TextView title = findViewById(R.id.info_title);
        TextView categories = findViewById(R.id.info_categories);
        TextView rating = findViewById(R.id.info_rating);

        String title_text = getIntent().getStringExtra("title");
        // Commas in the category list get a following space, so "Action,Drama" is shown as
        // "Action, Drama"; the extra must be present or this line throws.
        String category_text = getIntent().getStringExtra("categories").replaceAll(",", ", ");
        String rating_text = getIntent().getStringExtra("rating");

        title.setText(title_text);
        categories.setText("\uD83D\uDCCC " + category_text);
        rating.setText("\uD83D\uDD2F " + rating_text);
    }

    private void countDuration() {
        // Keeps the loading animation up for at least 3 s; the timer starts only when the episode
        // request answers, since countDuration is called from that callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDurationDone = true;
                // Covers the case where the data arrived before the timer fired: the list of the
                // active tab is revealed now. If neither tab is active (review tab) nothing
                // changes.
                if (isDataLoaded && isDownloadTabEnable) {
                    loadingAnimation.setVisibility(View.GONE);
                    download_recycler_view.setVisibility(View.VISIBLE);
                    episode_recyclerView.setVisibility(View.GONE);
                } else if (isDataLoaded && isEpisodeTabEnable) {
                    download_recycler_view.setVisibility(View.GONE);
                    loadingAnimation.setVisibility(View.GONE);
                    episode_recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
    }

    /**
     * Both lists use a one-column grid with the same item decoration; the episode request is made
     * only when a non-empty "link" extra is given.
     */
    private void DataLoading() {
        episode_recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        episode_recyclerView.addItemDecoration(new ItemDecoration(200, true));

        download_recycler_view.setLayoutManager(new GridLayoutManager(this, 1));
        download_recycler_view.addItemDecoration(new ItemDecoration(200, true));
        String link = getIntent().getStringExtra("link");
        // With no link, no request is made, isDataLoaded never becomes true and the loading
        // animation stays on the episode tab.
        if (link != null && !link.equals("")) {
            new Server().loadEpisodes(link + "episodes.json", array -> {
                // Starts the 3 s timer on any reply, including a null one, so isDurationDone is
                // set even on failure.
                countDuration();
                if (array != null) {
                    ArrayList<Episodes> episodes_list = new ArrayList<>();
                    // Each entry needs "content" and "episode" strings; an entry missing either is
                    // logged and skipped, so the list can be shorter than the array.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String content_url = jsonObject.getString("content");
                            String episode_title = jsonObject.getString("episode");

                            episodes_list.add(new Episodes(episode_title, content_url));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called even when every entry failed to parse, which marks data as loaded
                    // with an empty list.
                    showRecyclerView(episodes_list);
                } else {
                    // A null array (request failed) leaves isDataLoaded false, so the list is
                    // never revealed.
                    Toast.makeText(InfoActivity.this, "Error...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the episode adapter over the given list and stores that list in the download_list
     * field, so the downloads tab and onResume reuse it.
     */
    private void showRecyclerView(ArrayList<Episodes> download_list) {
        String series_id = getIntent().getStringExtra("id");
        // The click callback gives an ad type, the episode's content and its id; "inter" opens the
        // reader at once, while "reward" and "point" pass a point value to pointEp, which opens
        // the reader only if the server update succeeds.
        InfoEpisodesAdapter adapter = new InfoEpisodesAdapter(InfoActivity.this, download_list, (ad_type, contentData, id) -> {
            saveHistory();
            // content must be set before goReadActivity, which reads this field rather than the
            // callback argument.
            this.content = contentData;
            switch (ad_type) {
                case "inter":
                    // The reader opens without waiting for the interstitial; the view is counted
                    // only if the ad reports success.
                    new AdsLoader().doInterstitialAdsProcess(InfoActivity.this, YOTEPYA.getRead_inter(), success -> {
                        // To Increase View
                        if (success)
                            new Server().addView(path, series_id, "ad_view");
                    });
                    goReadActivity();
                    saveReadEpisodes(series_id, id);
                    break;
                case "reward":
                    // The episode is marked read only on a successful point update, but the ad
                    // view is counted either way.
                    pointEp("5", success -> {
                        if (success) {
                            saveReadEpisodes(series_id, id);
                        }
                        // To Increase View
                        new Server().addView(path, series_id, "ad_view");
                    });
                    break;
                case "point":
                    pointEp("3", success -> {
                        if (success) {
                            saveReadEpisodes(series_id, id);
                        }
                        // To Increase View
                        new Server().addView(path, series_id, "ad_view");
                    });
                    break;
            }
        }, series_id);

        episode_recyclerView.setAdapter(adapter);

        // Marks data as loaded here, so a later timer callback or tab switch can reveal the list;
        // if the timer already fired, the list is shown now.
        isDataLoaded = true;
        this.download_list = download_list;

        if (isDurationDone && isEpisodeTabEnable) {
            loadingAnimation.setVisibility(View.GONE);
            episode_recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends id to the comma-joined list for series_id unless it is already there. With nothing
     * stored, id "7" is saved as ",7"; splitting that gives "" and "7", so saving "7" again
     * changes nothing.
     */
    private void saveReadEpisodes(String series_id, String id) {
        String saveEp = pf.getString(series_id, "");
        if (!Arrays.asList(saveEp.split(",")).contains(id)) {
            editor.putString(series_id, saveEp + "," + id);
            editor.apply();
        }
    }

    /**
     * On a failed update the listener is told false and the reader is not opened. The rewarded ad
     * flow runs instead, with isDownload false.
     */
    private void pointEp(String point, SuccessListener listener) {
        Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
        // Deducts or records the given point value for the user; the other arguments are fixed
        // strings passed to the server as they stand.
        new Server().upDatePointForReadingEpisodes(MyViewModel.getPath(), MyViewModel.getUID(), "0", "1", "0", point, success -> {
            if (success) {
                listener.success(true);
                // The profile is reloaded after a successful update, so observers of the user
                // data, such as the points text, can pick up the new total.
                goReadActivity();
                new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), success1 -> {
                });
            } else {
                listener.success(false);
                doRewardedAdProcess(YOTEPYA.getBlog_reward(), false, success1 -> {
                });
            }
        });
    }

    /**
     * Adds the "history" extra to the comma-joined "history" list in the "History" preferences,
     * once only; for example "12" then "15" gives "12,15", and a repeated "12" leaves it
     * unchanged.
     */
    private void saveHistory() {
        String series_id = getIntent().getStringExtra("history");

        SharedPreferences pf = getSharedPreferences("History", MODE_PRIVATE);
        SharedPreferences.Editor editor = pf.edit();

        String history = pf.getString("history", "");
        if (history.equals(""))
            history += series_id;
        else if (!Arrays.asList(history.split(",")).contains(series_id))
            history += "," + series_id;

        editor.putString("history", history);
        editor.apply();

        // Tells MainActivity through its static flag that another series was opened.
        MainActivity.isReadAnotherSeries = true;
    }

    public void getPaid(View view) {
    }

    /**
     * The dialog is kept in the field so doRewardedAdProcess's timer can update its countdown text
     * and dismiss it.
     */
    private void showDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot close it with back or an outside tap; only the
        // timer's onFinish dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_for_rewarded_ad);
        dialog.show();
    }

    /**
     * Opens the reader with the last selected content and this series id, and sets
     * isIncreaseReadEp so onResume rebuilds the episode list on return.
     */
    private void goReadActivity() {
        Intent intent = new Intent(this, ReadingActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("ad", "online");
        intent.putExtra("series_id", series_id);
        startActivity(intent);
        isIncreaseReadEp = true;
    }


    // code for sponsor application
    private void sponsorProcess() {
        // The sponsor image is shown only when YOTEPYA reports a sponsor; otherwise the view keeps
        // its layout visibility and gets no click handler.
        if (YOTEPYA.is_sponsored()) {
            sponsor_info = findViewById(R.id.sponsor_image);
            sponsor_info.setVisibility(View.VISIBLE);
            // setting sponsor card image
            Picasso.get().load(YOTEPYA.getSponsored_photo()).placeholder(R.mipmap.ic_launcher_foreground).error(R.drawable.ic_error_foreground).into(sponsor_info);

            // setting image click listener
            sponsor_info.setOnClickListener(view -> {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Opens the sponsor link in a Custom Tab; if that launch throws, the link is
                    // opened with a plain ACTION_VIEW intent instead.
                    customTabsIntent.launchUrl(this, Uri.parse(YOTEPYA.getSponsored_link()));

                } catch (Exception e) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOTEPYA.getSponsored_link()));
                    startActivity(browserIntent);
                }
            });
        }

    }

    public void tabProcess() {
        TabLayout mainTabLayout = findViewById(R.id.tab_layout);

        mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows episodes, tab 2 shows downloads, and any other position shows the
                // long review; reselecting a tab does nothing.
                if (tab.getPosition() == 0) {
                    showRecycler();
                } else if (tab.getPosition() == 2) {
                    showDownloadCollection();
                } else {
                    showLongReview();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Switches to the downloads tab and builds a DownloadAdapter over the shared episode list; it
     * is also called again after each download callback to refresh the list.
     */
    private void showDownloadCollection() {
        isDownloadTabEnable = true;
        isEpisodeTabEnable = false;
        download_recycler_view.setVisibility(View.VISIBLE);
        longReview.setVisibility(View.GONE);
        episode_recyclerView.setVisibility(View.GONE);

        String seriesID = getIntent().getStringExtra("id");

        // download_list stays null until the episode request has been parsed, so an early tap only
        // shows a wait toast.
        if (download_list != null) {
            DownloadAdapter downloadAdapter = new DownloadAdapter(InfoActivity.this, download_list, new OnDownloadCallBack() {
                @Override
                public void onClick(String adType, Episodes episode) {
                    ArrayList<String> linkCol = episode.getData();
                    if (adType.equals("reward")) {
                        Toast.makeText(InfoActivity.this, "You have to watch ad before download!", Toast.LENGTH_SHORT).show();
                        ep_name = episode.getEpisode();
                        collection = linkCol;
                        // With "reward", the download starts only if the rewarded ad reports
                        // success; the download flag makes doRewardedAdProcess record the reward
                        // as "inter".
                        doRewardedAdProcess(YOTEPYA.getDownload_reward(), true, success -> {
                            if (success) {
                                // download now
                                downloadNow(episode.getEpisode(), linkCol, success1 -> {
                                    // refresh download list
                                    showDownloadCollection();
                                });
                            }
                        });
                    } else {
                        // With any other ad type, the interstitial and the download start
                        // together; the download does not wait for the ad's result.
                        new AdsLoader().doInterstitialAdsProcess(InfoActivity.this, YOTEPYA.getDownload_inter(), success -> {
                            if (success) {
                                // Increase Ad view
                                new Server().addView(path, series_id, "ad_view");
                            }
                        });
                        // download now
                        downloadNow(episode.getEpisode(), linkCol, success -> {
                            // refresh download list
                            showDownloadCollection();
                        });
                    }
                }
            }, seriesID);
            download_recycler_view.setAdapter(downloadAdapter);

            // Before the 3 s timer fires the list stays hidden; countDuration reveals it if this
            // tab is still active then.
            if (!isDurationDone) {
                download_recycler_view.setVisibility(View.GONE);
            } else {
                download_recycler_view.setVisibility(View.VISIBLE);
            }
        } else
            Toast.makeText(this, "Please wait data loading...", Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads every URL in link_collection into the app's external files folder "<series
     * id>/<episode name>", each file named by GetName.getFakeName of its index, while a
     * non-cancelable dialog shows progress.
     */
    private void downloadNow(String ep_name, ArrayList<String> link_collection, SuccessListener listener) {
        String title = getIntent().getStringExtra("title");
        String series_id = getIntent().getStringExtra("id");

        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);
        d.setContentView(R.layout.custom_dialog_download);
        d.show();

        ImageView image = d.findViewById(R.id.download_dialog_image_view);
        Picasso.get().load("https://blogger.googleusercontent.com/img/a/AVvXsEh5khN7tTAQgkfozEcEPN1DoyB2XWK15AKCn9CnlDmYHm9gM75itFRPdgqIrYN_VBFvGJ9rD7sxy8ba31kr5XSkquHXxPUuQYi2i2DA6fGY380i1aMh7OAm_qJQKNStFsycLDrKuAEYsIyU7gg4As-eP03Z-QYloRc3T0fGPu7ii8GLhx54mUfQ4G5b7g=s0")
                .into(image);
        TextView text = d.findViewById(R.id.download_dialog_title);
        text.setText(title + " " + ep_name + " \u1000\u102d\u102f \u1012\u1031\u102b\u1004\u103a\u1038\u101c\u1031\u102c\u1037\u1006\u103d\u1032\u1014\u1031\u1015\u102b\u101e\u100a\u103a App \u1000\u102d\u102f \u1015\u102d\u1010\u103a\u101c\u102d\u102f\u1000\u103a\u1001\u103c\u1004\u103a\u1038\u104a \u1021\u1015\u103c\u1004\u103a\u1011\u103d\u1000\u103a\u1001\u103c\u1004\u103a\u1038\u1019\u103b\u102c\u1038 \u1019\u1015\u103c\u102f\u101c\u102f\u1015\u103a\u1015\u102b\u1014\u103e\u1004\u103a\u1037\u104b");

        MaterialButton cancelBtn = d.findViewById(R.id.download_cancel_btn);
        // Cancel only closes the dialog; the downloads already queued keep running.
        cancelBtn.setOnClickListener(view -> {
            d.dismiss();
            Toast.makeText(InfoActivity.this, "Downloading in Background..", Toast.LENGTH_SHORT).show();
        });

        ProgressBar progressBar = d.findViewById(R.id.download_progress_bar);
        // Reset before the downloads are queued, so this episode's percentage counts from zero.
        progress = 0;

        // Posted with zero delay, so the downloads are queued after the current message finishes
        // and the dialog is already on screen.
        new Handler().postDelayed(() -> {
            for (int i = 0; i < link_collection.size(); i++) {
                AndroidNetworking.download(
                        link_collection.get(i),
                        String.valueOf(getExternalFilesDir(series_id + "/" + ep_name)),
                        GetName.getFakeName(String.valueOf(i)))
                        .setTag("downloadTest")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                            }
                        }).startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        progress++;
                        // Integer percentage of finished files; with 3 links it goes 33, 66, then
                        // 100.
                        int p = (progress * 100) / (link_collection.size());
                        progressBar.setProgress(p);
                        // The completion toast and dialog dismissal come with the last file to
                        // finish, whatever order the callbacks arrive in.
                        if (progress == link_collection.size()) {
                            Toast.makeText(InfoActivity.this, ep_name + " Download Complete", Toast.LENGTH_SHORT).show();
                            progressBar.setProgress(100);
                            if (d.isShowing()) d.dismiss();
                        }
                        listener.success(true);
                    }

                    @Override
                    public void onError(ANError error) {
                        // Any file's failure closes the dialog and reports false, while other
                        // files may still be downloading.
                        if (d.isShowing()) d.dismiss();
                        listener.success(false);
                        Log.d("Download Now : info", error.toString());
                    }
                });
            }
        }, 0);
    }


    /**
     * Shows the "review" extra and hides both lists and the loading animation; both tab flags are
     * cleared so the timer callback reveals nothing.
     */
    private void showLongReview() {
        isEpisodeTabEnable = false;
        isDownloadTabEnable = false;
        download_recycler_view.setVisibility(View.GONE);
        episode_recyclerView.setVisibility(View.GONE);
        String reviewStr = getIntent().getStringExtra("review");
        longReview.setVisibility(View.VISIBLE);
        loadingAnimation.setVisibility(View.GONE);
        longReview.setText(reviewStr);
    }

    public void showRecycler() {
        isEpisodeTabEnable = true;
        isDownloadTabEnable = false;
        download_recycler_view.setVisibility(View.GONE);
        longReview.setVisibility(View.GONE);
        // The episode list is shown only if both the data and the 3 s timer are done; otherwise
        // the loading animation returns until showRecyclerView or countDuration reveals the list.
        if (isDurationDone && isDataLoaded) {
            episode_recyclerView.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
        } else {
            loadingAnimation.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the waiting dialog, loads a rewarded ad if none is cached, and after 5 s shows it if
     * it has loaded by then. The listener gets the ad's result only when an ad is shown; with no
     * ad only a toast appears.
     */
    private void doRewardedAdProcess(String ad_id, boolean isDownload, SuccessListener listener) {
        showDialog();
        // A new load starts only when the static cache is empty; the loaded ad is stored when the
        // loader's callback runs, which may be after this timer ends.
        if (rewardedAd == null)
            new AdsLoader().loadRewardedAd(this, ad_id, rewardedAd1 -> rewardedAd = rewardedAd1);

        CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated; for example 3999 ms shows 3.
                int timer = (int) (millisUntilFinished / 1000);
                if (dialog != null) {
                    TextView timerTV = dialog.findViewById(R.id.watch_ad_timer);
                    timerTV.setText("" + timer);
                }
            }

            @Override
            public void onFinish() {
                if (dialog != null)
                    dialog.dismiss();
                // If the ad did not load within the 5 s, the flow ends with a toast and the
                // listener is never called.
                if (rewardedAd != null) {
                    new AdsLoader().showRewardedAds(rewardedAd, InfoActivity.this, success -> {
                        listener.success(success);
                        if (success) {
                            // "0" when checkVPN reports a VPN, "1" otherwise; it is sent only for
                            // the reading reward, while the download branch always sends "1" and
                            // "inter".
                            String isReal = new Server().checkVPN(InfoActivity.this) ? "0" : "1";
                            if (!isDownload)
                                new Server().upDatePointForWatchingAds(MyViewModel.getPath(), MyViewModel.getUID(), "0", "0", isReal, "video", success1 -> {
                                    if (success1) {
                                        new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), success2 -> {
                                        });
                                        if (new Server().checkVPN(InfoActivity.this))
                                            Toast.makeText(InfoActivity.this, "VPN \u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1049) \u1015\u103d\u102d\u102f\u1004\u103a\u1037 \u101b\u1015\u102b\u101e\u100a\u103a", Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(InfoActivity.this, "VPN \u1019\u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1045) \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c \u101b\u1015\u102b\u101e\u100a\u103a", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            else
                                new Server().upDatePointForWatchingAds(MyViewModel.getPath(), MyViewModel.getUID(), "0", "0", "1", "inter", success1 -> {
                                    if (success1) {
                                        new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), success2 -> {
                                        });
                                        if (new Server().checkVPN(InfoActivity.this))
                                            Toast.makeText(InfoActivity.this, "VPN \u101e\u102f\u1036\u1038\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u101c\u1000\u103a\u1006\u1031\u102c\u1004\u103a (\u1041) \u1015\u103d\u102d\u102f\u1004\u103a\u1037 \u101b\u1015\u102b\u101e\u100a\u103a", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
                    });
                    // Cleared right after show is requested, since a rewarded ad is used once; the
                    // next call starts a fresh load.
                    rewardedAd = null;
                } else {
                    Toast.makeText(InfoActivity.this, "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u101b\u101e\u1031\u1038\u1015\u102b \u1001\u100f\u1014\u1031\u1019\u103e \u1015\u103c\u1014\u103a\u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1000\u103c\u100a\u103a\u1037\u1015\u102b VPN \u1014\u1032\u1037\u1006\u102d\u102f \u1015\u102d\u102f\u1019\u103c\u1014\u103a\u1015\u102b\u1010\u101a\u103a", Toast.LENGTH_SHORT).show();
                }
            }
        };
        countDownTimer.start();
    }
}
