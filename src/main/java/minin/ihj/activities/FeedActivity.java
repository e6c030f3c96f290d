/*
 * Shows one feed entry whose title and content arrive as the "title" and "content" intent extras,
 * and offers a timed rewarded-ad button. onCreate fills the text views, arms the countdown button,
 * then requests an interstitial whose result is ignored. When the ten-second countdown completes
 * the label becomes tappable; tapping hides the card, loads and shows a rewarded ad, and on a true
 * result asks the server to add points with a VPN flag, reloading the profile after a successful
 * update.
 */
package minin.ihj.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import minin.ihj.R;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.server.Server;

public class FeedActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        viewContent();
        clickFabBtn();

        //*************************************************ADS
        AdsLoader adsLoader = new AdsLoader();
        adsLoader.doInterstitialAdsProcess(this, YOTEPYA.getIntent_inter(), aBoolean -> {
        });

    }

    private void viewContent() {
        TextView contentTv = findViewById(R.id.feed_content_tv);
        TextView feed_title = findViewById(R.id.feed_title);

        // A missing extra yields null, which TextView.setText shows as empty text.
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        contentTv.setText(content);
        feed_title.setText(title);

    }

    public void onBackPress(View view) {
        finish();
    }

    public void clickFabBtn(){
        TextView guideFabTv = findViewById(R.id.guide_fab_tv);
        CardView fabCardView = findViewById(R.id.fab_card);

        // set interval countdown
        Server.startCountDown(10000, 1000, aBoolean -> {

            //set completion countdown
            if (aBoolean){
                // Only a true completion value enables the label; ticks keep it disabled, red and
                // showing the seconds value.
                guideFabTv.setClickable(true);
                guideFabTv.setFocusable(true);
                guideFabTv.setTextColor(getResources().getColor(R.color.bg_color));
                guideFabTv.setText("Ads");
            }

        }, seconds -> {

            // set ticking countdown
            guideFabTv.setClickable(false);
            // Each tick disables the label again, so it stays untappable for the whole countdown.
            guideFabTv.setFocusable(false);
            guideFabTv.setTextColor(getResources().getColor(R.color.red_color));
            guideFabTv.setText(""+seconds);

        });

        guideFabTv.setOnClickListener(v -> {

            // The card is hidden before the ad loads, so the button works at most once per visit
            // to this screen.
            fabCardView.setVisibility(View.GONE);

            guideFabTv.setClickable(false);
            guideFabTv.setFocusable(false);

            AdsLoader adsLoader = new AdsLoader();

            adsLoader.loadRewardedAd(FeedActivity.this, YOTEPYA.getBlog_reward(), rewardedAd -> {

                // If the rewarded ad fails to load nothing more happens, and the card stays
                // hidden.
                if (rewardedAd != null){

                    adsLoader.showRewardedAds(rewardedAd, FeedActivity.this, aBoolean -> {

                        // Sent as the VPN value: "0" when a VPN is detected, "1" otherwise.
                        boolean isVPN = new Server().checkVPN(FeedActivity.this);

                        String vpnValue;
                        if (isVPN){
                            vpnValue = "0";
                        }else {
                            vpnValue = "1";
                        }

                        if (aBoolean){
                            // Path and UID are read from MyViewModel when the callback runs, not
                            // when the screen opens.
                            new Server().upDatePointForWatchingAds(MyViewModel.getPath(), MyViewModel.getUID(), "0", "0",
                                    vpnValue, "video", updated -> {
                                        if (updated){

                                            // The toast is picked from the same VPN result as the
                                            // flag, so message and sent value agree.
                                            if (isVPN) {
                                                Toast.makeText(FeedActivity.this, "VPN အသုံးပြုထားသောကြောင့် ၉ ပွိုင့်ရရှိပါမည်။", Toast.LENGTH_SHORT).show();

                                            }else {
                                                Toast.makeText(FeedActivity.this, "VPN အသုံးမပြုထားသောကြောင့် ၅ ပွိုင့်သာရရှိပါမည်။", Toast.LENGTH_SHORT).show();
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

}
