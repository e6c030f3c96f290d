/*
 * Shows a one-column list of blog entries read from a remote JSON array, plus a ten-second
 * countdown button that unlocks a rewarded ad. onCreate requests an interstitial ad, builds the
 * list, then sets up the countdown button; the list and the ad flow share no state. When a
 * rewarded ad ends with a true result, the server is asked to add points with a flag taken from
 * VPN detection, and the profile is reloaded once that update reports success.
 */
package minin.ihj.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.adapter.BlogFeedAdapter;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.BlogFeed;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.server.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

//*************************************************ADS
        AdsLoader adsLoader = new AdsLoader();
        // The completion callback is empty, so the screen neither waits for nor reacts to the
        // interstitial result.
        adsLoader.doInterstitialAdsProcess(this, YOTEPYA.getIntent_inter(), aBoolean -> {
        });

        loadBlogFeed();

        clickFabBtn();

    }


    public void clickFabBtn(){
        TextView guideFabTv = findViewById(R.id.guide_fab_tv);
        CardView fabCardView = findViewById(R.id.fab_card);

        // set interval countdown
        Server.startCountDown(10000, 1000, aBoolean -> {

            //set completion countdown
            if (aBoolean){
                // Reached only when the countdown reports true; until then each tick keeps the
                // label disabled.
                guideFabTv.setClickable(true);
                guideFabTv.setFocusable(true);
                guideFabTv.setTextColor(getResources().getColor(R.color.bg_color));
                guideFabTv.setText("Ads");
            }

        }, seconds -> {

            // set ticking countdown
            guideFabTv.setClickable(false);
            // Every tick turns clickability off again, so the label cannot be tapped before the
            // countdown completes.
            guideFabTv.setFocusable(false);
            guideFabTv.setTextColor(getResources().getColor(R.color.red_color));
            // Adding the number to an empty string turns the seconds value into label text.
            guideFabTv.setText(""+seconds);

        });

        guideFabTv.setOnClickListener(v -> {

            // Hiding the card and disabling the label before loading makes the reward flow
            // one-shot: nothing in this activity shows the card again.
            fabCardView.setVisibility(View.GONE);

            guideFabTv.setClickable(false);
            guideFabTv.setFocusable(false);

            AdsLoader adsLoader = new AdsLoader();

            adsLoader.loadRewardedAd(BlogActivity.this, YOTEPYA.getBlog_reward(), rewardedAd -> {

                // A null ad means loading failed; the flow then ends silently with the card
                // already hidden.
                if (rewardedAd != null){

                    adsLoader.showRewardedAds(rewardedAd, BlogActivity.this, aBoolean -> {

                        // VPN state is checked after the ad closes and mapped to the string sent
                        // to the server: "0" when a VPN is detected, "1" otherwise.
                        boolean isVPN = new Server().checkVPN(BlogActivity.this);

                        String vpnValue;
                        if (isVPN){
                            vpnValue = "0";
                        }else {
                            vpnValue = "1";
                        }

                        // Points are requested only when the show callback reports true; the two
                        // "0" arguments and the "video" type are sent as fixed values.
                        if (aBoolean){
                            new Server().upDatePointForWatchingAds(MyViewModel.getPath(), MyViewModel.getUID(), "0", "0",
                                    vpnValue, "video", updated -> {
                                        if (updated){

                                            // The toast is chosen from the same VPN result that
                                            // set the flag, so the message always matches the
                                            // value sent.
                                            if (isVPN) {
                                                Toast.makeText(BlogActivity.this, "VPN အသုံးပြုထားသောကြောင့် ၉ ပွိုင့်ရရှိပါမည်။", Toast.LENGTH_SHORT).show();

                                            }else {
                                                Toast.makeText(BlogActivity.this, "VPN အသုံးမပြုထားသောကြောင့် ၅ ပွိုင့်သာရရှိပါမည်။", Toast.LENGTH_SHORT).show();

                                            }

                                            // update profile
                                            new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), profile -> {
                                            });
                                        }
                                    });
                        }

                    });
                }
            });

        });

    }


    private void loadBlogFeed() {
        RecyclerView recyclerView = findViewById(R.id.blog_feed_recycler);
        // A grid with a span count of 1 lays items out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));


        ArrayList<BlogFeed> blogFeedList = new ArrayList<>();
        Server server = new Server();
        // The list is filled inside the callback, so the adapter is attached only after the array
        // arrives; until then the RecyclerView has no adapter.
        server.loadJSONArray("https://raw.githubusercontent.com/example-owner/example-repo/main/blog.json", thisArray -> {

            for (int i = 0; i < thisArray.length(); i++) {
                try {

                    // An entry missing "title" or "content" throws, is logged and skipped, so the
                    // remaining entries still load; an empty array gives an empty adapter.
                    JSONObject jsonObject = thisArray.getJSONObject(i);

                    String title = jsonObject.getString("title");
                    String content = jsonObject.getString("content");

                    blogFeedList.add(new BlogFeed(title, content));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


            //set adapter
            BlogFeedAdapter blogFeedAdapter = new BlogFeedAdapter(blogFeedList);
            recyclerView.setAdapter(blogFeedAdapter);

        });

    }

    /**
     * Takes a View so it can serve as a layout click handler; it just closes the screen.
     */
    public void onBackPress(View view) {
        finish();
    }
}
