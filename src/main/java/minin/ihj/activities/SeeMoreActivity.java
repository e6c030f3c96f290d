/*
 * Shows a three-column grid of Series items whose list comes from a MyViewModel LiveData, narrowed
 * either by a row of tabs or by a title search. Each time the LiveData emits, the observer stores
 * the list in raw_list and rebuilds the search listeners, the tabs and the back button. The "key"
 * intent extra decides whether the first tab shows MyViewModel's pre-filtered list or the whole
 * list. Selecting a tab filters by category, while typing in the SearchView hides the tabs and
 * filters by title. Interstitial ad loading and showing share the mInterstitialAd handle.
 */
package minin.ihj.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.adapter.ChildItemAdapter;
import minin.ihj.adapter.ItemDecoration;
import minin.ihj.api.Series;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;

public class SeeMoreActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private TextView noDataTextView;
    /**
     * raw_list is replaced on every LiveData emission and is the source for all filtering.
     * filtered_list is read from MyViewModel only when the key is not "search", and then backs tab
     * 0.
     */
    private ArrayList<Series> raw_list, filtered_list;
    private static final String TAG = "InterAds";
    private InterstitialAd mInterstitialAd;
    private SearchView searchView;
    /**
     * True when the "key" extra equals "search", ignoring case. tabFilter reads it to give tab 0
     * the whole raw_list instead of filtered_list.
     */
    private boolean isSearch;
    /**
     * Tab titles in display order, so tabs.get(position) gives the filter name of the tab at that
     * position.
     */
    ArrayList<String> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more);
        // Forces the light theme as the default night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        recyclerView = findViewById(R.id.see_more_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new ItemDecoration(110, 25));
        tabLayout = findViewById(R.id.see_more_tab);
        searchView = findViewById(R.id.searchView);
        noDataTextView = findViewById(R.id.no_data_textView);
        // The list arrives asynchronously, so everything that depends on it is started from
        // setRaw's observer rather than here.
        setRaw();
    }

    private void setRaw() {
        MyViewModel viewModel = new ViewModelProvider(this).get(MyViewModel.class);
        // The observer runs on every emission while the activity is active, so the setup below
        // must be safe to repeat; that is why setTabLayout clears the tabs and tab listeners
        // first. Any exception from these three steps, such as one from a missing "key" extra, is
        // shown as a toast instead of crashing.
        viewModel.getSeries().observe(this, series -> {
            raw_list = series;
            try {
                search();
                setTabLayout();
                exit();
            } catch (Exception e) {
                Toast.makeText(this, "Error ! Restart app", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void exit() {
        ImageButton back = findViewById(R.id.arrow_back);
        back.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void setTabLayout() {
        // Keys are cut to six characters: "Romance" becomes "Romanc" and its first tab reads
        // "Romanc..". "search" has exactly six letters, so it is kept whole and matched below
        // ignoring case.
        String key = getIntent().getStringExtra("key");
        if (key.length() > 6) {
            key = key.substring(0, 6);
        }
        // Outside search mode, the first tab is the shortened key and its content is MyViewModel's
        // filtered list. In search mode, the search box opens at once and the tabs are only
        // YOTEPYA's list.
        if (!key.equalsIgnoreCase("search")) {
            tabs = new ArrayList<>();
            tabs.add(key + "..");
            tabs.addAll(YOTEPYA.getTabs());
            filtered_list = MyViewModel.getFiltered_series();
            isSearch = false;
        } else {
            searchView.setIconified(false);
            tabs = YOTEPYA.getTabs();
            isSearch = true;
        }

        // Removes all the tab layout
        tabLayout.removeAllTabs();
        // for adding item into tabLayout
        for (String category : tabs) {
            View view = LayoutInflater.from(SeeMoreActivity.this).inflate(R.layout.custom_tab_item_view, null);
            TextView textView = view.findViewById(R.id.custom_tab_title);
            textView.setText(category);
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        }

        // every first tab item should be selected by default
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        // Tab 0 is styled and filtered by hand because the selection listener is attached only
        // afterwards. If search mode gets an empty YOTEPYA tab list, getTabAt(0) returns null, and
        // the resulting exception ends in the observer's toast.
        tab.select();
        // set custom selected tab
        customTabView(tab, getResources().getDrawable(R.drawable.custom_selected_tab_background), getResources().getColor(R.color.white));

        // default filter tab 0 of filter view
        tabFilter(tabs.get(0), tab);

        // Removes listeners from earlier emissions so that one tap does not run several filters.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                customTabView(tab, getResources().getDrawable(R.drawable.custom_selected_tab_background), getResources().getColor(R.color.white));
                tabFilter(tabs.get(tab.getPosition()), tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the unselected look. onTabReselected does nothing, so tapping the
                // current tab keeps its list.
                customTabView(tab, getResources().getDrawable(R.drawable.custom_tab_background), getResources().getColor(R.color.textColor));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Position 0 takes a whole list: raw_list in search mode, filtered_list otherwise. A tab named
     * "all", in any case, also shows raw_list. Any other tab keeps the items whose comma-separated
     * category field has a piece equal to the name, ignoring case. Pieces are not trimmed, so
     * "Action,Drama" matches a "drama" tab but "Action, Drama" does not.
     */
    private void tabFilter(String name, TabLayout.Tab tab) {
        ArrayList<Series> filtered = new ArrayList<>();
        if (tab.getPosition() == 0) {
            if (isSearch) {
                filtered = raw_list;
            } else {
                filtered = filtered_list;
            }
        } else {
            if (!name.equalsIgnoreCase("all")) {
                filtered = new ArrayList<>();
                for (Series obj : raw_list) {
                    String[] array = obj.getCategory().split(",");
                    for (String category : array) {
                        if (category.equalsIgnoreCase(name)) {
                            filtered.add(obj);
                            Log.d("TAG", "Added one item...");
                            // One match is enough, so an item is added once even if its category
                            // lists the name twice.
                            break;
                        }
                    }
                }
            } else {
                filtered = raw_list;
            }
        }
        // An empty result leaves the previous adapter and items on screen; only the search path
        // manages the no-data text.
        if (filtered.size() > 0) {
            ChildItemAdapter adapter = new ChildItemAdapter(filtered);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Expects a custom view made in setTabLayout, which holds the custom_tab_title TextView; a tab
     * without a custom view would throw here.
     */
    private void customTabView(TabLayout.Tab tab, Drawable background, int color) {
        View view = tab.getCustomView();
        TextView textView = view.findViewById(R.id.custom_tab_title);
        textView.setBackground(background);
        textView.setTextColor(color);
    }

    /**
     * The title shows the full key, not the six-character tab label. Opening the search box hides
     * the title and closing it shows it again. Returning false from the close listener keeps
     * SearchView's own clear-and-collapse behaviour.
     */
    private void search() {
        TextView title = findViewById(R.id.see_more_title);
        title.setText(getIntent().getStringExtra("key"));
        searchView.setOnSearchClickListener(v -> {
            title.setVisibility(View.GONE);
        });
        searchView.setOnCloseListener(() -> {
            title.setVisibility(View.VISIBLE);
            return false;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false lets SearchView run its default submit action. An empty submit
                // only brings back the tabs and the grid, leaving the current adapter in place.
                if (newText.length() > 0) {
                    hideTabLayout();
                    filter(newText);
                } else {
                    showTabLayout();
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke. Clearing the text shows the tabs again but
                // fills the grid with all of raw_list, whichever tab is still selected.
                if (newText.length() > 0) {
                    hideTabLayout();
                    filter(newText);
                } else {
                    showTabLayout();
                    noDataTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    ChildItemAdapter adapter = new ChildItemAdapter(raw_list);
                    recyclerView.setAdapter(adapter);
                }
                return false;
            }
        });
    }

    private void hideTabLayout() {
        tabLayout.setVisibility(View.GONE);
    }

    private void showTabLayout() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses a case-insensitive substring match on titles, so "man" keeps both "Batman" and
     * "MANIAC". An empty result hides the grid and shows the no-data text; a non-empty one
     * reverses that and installs a new adapter.
     */
    private void filter(String title) {
        Log.d("TAG", "Filter Process start...");
        ArrayList<Series> filtered = new ArrayList<>();
        for (Series obj : raw_list) {
            if (obj.getTitle().toLowerCase().contains(title.toLowerCase())) {
                filtered.add(obj);
                Log.d("TAG", "Added one item...");
            }
        }
        if (filtered.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.GONE);
            ChildItemAdapter adapter = new ChildItemAdapter(filtered);
            recyclerView.setAdapter(adapter);
            Log.d("TAG", "added adapter to recyclerView");
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
            Log.d("TAG", "Filter Process worked but no data for search !");
        }
    }

    /**
     * Loads an interstitial for the given ad unit id and shows it as soon as it loads. On failure
     * the handle is cleared, so the no-argument showInterAd only logs.
     */
    private void showInterAd(String id) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");

                // The callback is registered before show() so that the shown event can clear the
                // handle.
                callBackFullScreenContent();
                showInterAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Must run only while mInterstitialAd holds a loaded ad, as it does in onAdLoaded; with a null
     * handle this call throws.
     */
    public void callBackFullScreenContent() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }


    /**
     * Shows each loaded ad at most once, because onAdShowedFullScreenContent sets the handle to
     * null.
     */
    public void showInterAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Both this path and the arrow button end in the finish override below, which fades the screen
     * out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The fade pair is applied right after finishing and replaces the default exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
