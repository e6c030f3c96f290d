/*
 * Shows one series' details from intent extras and offers two delayed buttons that each play a
 * rewarded ad and report points. On create it also starts an interstitial ad process whose
 * callback is empty. The ads button unlocks after a 10-second countdown and loads with
 * YOTEPYA.getPoint_reward(); the coffee button unlocks after 30 seconds, appears only when the
 * intent's series_id is in YOTEPYA.getSupports(), and loads with the intent's admob_id. Each
 * button hides its card on click, so it works once per screen.
 */
package minin.ihj.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;

import minin.ihj.R;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.server.Server;

public class ReaderActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        loadDetails();
        clickFabBtn();
        clickCoffeeFabBtn();

        AdsLoader adsLoader = new AdsLoader();
        // The readiness result is ignored; the interstitial runs on its own.
        adsLoader.doInterstitialAdsProcess(this, YOTEPYA.getIntent_inter(), isReady -> {

        });

        // The supports list is only logged here; clickCoffeeFabBtn reads it again.
        String[]arr=YOTEPYA.getSupports();
        Log.d("..........",Arrays.toString(arr));
    }

    public void clickFabBtn() {
        TextView fab_tv = findViewById(R.id.guide_fab_tv);
        CardView fab_card = findViewById(R.id.fab_card);

        // The first callback unlocks the button when given true; the second disables it and shows
        // the passed value in red on each call.
        Server.startCountDown(10 * 1000, 1000, value -> {
            if (value) {
                fab_tv.setClickable(true);
                fab_tv.setFocusable(true);
                fab_tv.setTextColor(getResources().getColor(R.color.bg_color));
                fab_tv.setText("Ads");
            }
        }, value -> {
            fab_tv.setClickable(false);
            fab_tv.setFocusable(false);
            fab_tv.setTextColor(getResources().getColor(R.color.red_color));
            fab_tv.setText(String.valueOf(value));
        });


        // Hiding the card and disabling the text before loading stops a second tap from starting
        // another load; if the loader yields null nothing is shown and the button stays hidden.
        fab_tv.setOnClickListener(view -> {
            fab_card.setVisibility(View.GONE);
            fab_tv.setClickable(false);
            fab_tv.setFocusable(false);

            AdsLoader adsLoader = new AdsLoader();
            adsLoader.loadRewardedAd(ReaderActivity.this, YOTEPYA.getPoint_reward(), ad -> {
                if (ad != null) {
                    adsLoader.showRewardedAds(ad, ReaderActivity.this, isReady -> {
                        // vpnValue is "0" when a VPN is detected and "1" otherwise, and this same
                        // isVPN picks the toast after a successful update.
                        boolean isVPN = new Server().checkVPN(ReaderActivity.this);
                        String vpnValue;
                        if (isVPN) vpnValue = "0";
                        else vpnValue = "1";
                        if (isReady) {
                            new Server().upDatePointForWatchingAds(MyViewModel.getPath(),
                                    MyViewModel.getUID(),
                                    "0",
                                    "0",
                                    vpnValue,
                                    "video",
                                    isSuccess -> {
                                        if (isSuccess) {
                                            if (isVPN) {
                                                Toast.makeText(ReaderActivity.this, "VPN \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1049 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(ReaderActivity.this, "VPN \u1021\u101e\u102f\u1036\u1038\u1019\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1045 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                            }
                                            // The profile reload runs after the toast, with an
                                            // empty callback.
                                            new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), access -> {

                                            });
                                        }
                                    });
                        }
                    });
                }
            });
        });
    }

    public void clickCoffeeFabBtn() {
        TextView coffee_fab_tv = findViewById(R.id.guide_fab_coffee_tv);
        CardView fab_coffee_card = findViewById(R.id.fab_coffee_card);


        // 30000 ms countdown; the text turns white while counting, and unlocking does not change
        // the colour.
        Server.startCountDown(30*1000, 1000, value -> {
            if (value) {
                coffee_fab_tv.setClickable(true);
                coffee_fab_tv.setFocusable(true);
                coffee_fab_tv.setText("Coffee");
            }
        }, value -> {
            coffee_fab_tv.setClickable(false);
            coffee_fab_tv.setFocusable(false);
            coffee_fab_tv.setTextColor(getResources().getColor(R.color.white));
            coffee_fab_tv.setText(String.valueOf(value));
        });

        String[] supports = YOTEPYA.getSupports();
        String series_id = getIntent().getStringExtra("series_id");
        // TextUtils.equals treats two nulls as equal, so a null series_id matches only a null
        // entry; break stops at the first match, so the listener is attached once.
        for (String support_id : supports) {
            if (TextUtils.equals(series_id, support_id)) {
                fab_coffee_card.setVisibility(View.VISIBLE);
                String admob_id = getIntent().getStringExtra("admob_id");
                Log.d("Support Id ", admob_id);

                // The listener exists only for listed series, so elsewhere the text has no click
                // handler even after unlocking.
                coffee_fab_tv.setOnClickListener(view -> {
                    fab_coffee_card.setVisibility(View.GONE);
                    coffee_fab_tv.setClickable(false);
                    coffee_fab_tv.setFocusable(false);

                    AdsLoader adsLoader = new AdsLoader();
                    // Uses the per-series admob_id from the intent rather than the shared
                    // point-reward value.
                    adsLoader.loadRewardedAd(ReaderActivity.this, admob_id, ad -> {
                        if (ad != null) {
                            adsLoader.showRewardedAds(ad, ReaderActivity.this, isReady -> {
                                boolean isVPN = new Server().checkVPN(ReaderActivity.this);
                                String vpnValue;
                                if (isVPN) vpnValue = "0";
                                else vpnValue = "1";
                                if (isReady) {
                                    new Server().upDatePointForWatchingAds(MyViewModel.getPath(),
                                            MyViewModel.getUID(),
                                            "0",
                                            "0",
                                            vpnValue,
                                            "video",
                                            isSuccess -> {
                                                if (isSuccess) {
                                                    if (isVPN) {
                                                        Toast.makeText(ReaderActivity.this, "VPN \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1049 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(ReaderActivity.this, "VPN \u1021\u101e\u102f\u1036\u1038\u1019\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1045 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b", Toast.LENGTH_SHORT).show();
                                                    }
                                                    new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), access -> {

                                                    });
                                                }
                                            });
                                }
                            });
                        }
                    });


                });
                break;
            }
        }
    }


    public void loadDetails() {
        SharedPreferences sp = getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE);
        boolean isOpened = sp.getBoolean("isOpened", false);

        String details = getIntent().getStringExtra("details");
        String title = getIntent().getStringExtra("title");
        String review = getIntent().getStringExtra("review");
        String image_small = getIntent().getStringExtra("image_small");


        // The image loads only when "isOpened" is true in the "YOTEPYA" preferences; both
        // placeholder and error use the launcher foreground.
        if (isOpened) {
            ImageView itemImage = findViewById(R.id.item_image);
            Picasso.get().load(image_small)
                    .placeholder(R.drawable.ic_launcher_foreground)
                    .error(R.drawable.ic_launcher_foreground)
                    .into(itemImage);
        }

        TextView item_info_title = findViewById(R.id.item_info_title);
        TextView item_title = findViewById(R.id.item_title);
        TextView item_details = findViewById(R.id.item_details);
        TextView item_review = findViewById(R.id.item_review);

        // Both title views get the same extra; a missing extra leaves a view empty.
        item_info_title.setText(title);
        item_title.setText(title);
        item_details.setText(details);
        item_review.setText(review);

    }

    public void clickExit(View view) {
        // Closes the screen and returns to whatever opened it.
        finish();
    }
}
