/*
 * Shows a guide screen with a button that grants points for watching a rewarded ad. A click hides
 * the card, loads and shows the ad, reports the view to the server, and then runs a 120 s
 * countdown before the button works again. If no ad loads, or an ad ends without a reward, the
 * card and button are restored at once.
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

public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        getSharedPreferences("YOTEPYA" , MODE_PRIVATE).getString("UID" , "");

        new AdsLoader().doInterstitialAdsProcess( GuideActivity.this , YOTEPYA.getIntent_inter() , done -> {

        });

        clickFabBtn();

    }


    /**
     * The button is disabled as soon as it is clicked, so a second load cannot start while one is
     * running.
     */
    public void clickFabBtn(){

        TextView fab_btn = findViewById(R.id.guide_fab_tv);
        CardView card_v = findViewById(R.id.fab_card);


        fab_btn.setOnClickListener(v -> {

            card_v.setVisibility(View.GONE);
            fab_btn.setClickable(false);
            fab_btn.setFocusable(false);
            // No ad, or an ad closed before its reward: the card comes back for another try.
            boolean[] rewarded = {false};
            Runnable restore = () -> {
                card_v.setVisibility(View.VISIBLE);
                fab_btn.setClickable(true);
                fab_btn.setFocusable(true);
            };

            AdsLoader loader = new AdsLoader();

            // A null ad means loading failed, and restore puts the card back.
            loader.loadRewardedAd(GuideActivity.this, YOTEPYA.getPoint_reward() , ad -> {

                if (ad != null) {
                    loader.showRewardedAds(ad, GuideActivity.this, done -> {
                        // The server receives "0" when checkVPN returns true and "1" otherwise,
                        // and the same check decides which toast is shown.
                        boolean isVPN = new Server().checkVPN(this) ;
                        String vpnValue = isVPN ? "0" : "1";

                        if (done) {
                            // Marks the reward so that any later false callback from the same ad
                            // does not restore the card while the countdown is running.
                            rewarded[0] = true;
                            new Server().upDatePointForWatchingAds(MyViewModel.getPath(), MyViewModel.getUID(), "0" , "0", vpnValue,"video", res -> {
                                if (res) {

                                    if( isVPN ){
                                        Toast.makeText( GuideActivity.this , "VPN \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1049 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b" , Toast.LENGTH_SHORT ).show();
                                    }else{
                                        Toast.makeText( GuideActivity.this , "VPN \u1021\u101e\u102f\u1036\u1038\u1019\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 \u1045 \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u101e\u102c\u101b\u101b\u103e\u102d\u1015\u102b\u1019\u100a\u103a\u104b" , Toast.LENGTH_SHORT ).show();
                                    }

                                    new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), done1 -> {});
                                }

                                // The countdown starts whether or not the server accepted the
                                // points. The button is enabled again only when the countdown
                                // reports done.
                                Server.startCountDown( 120000 , 1000 , done1 -> {
                                    if(done1){
                                        fab_btn.setClickable( true );
                                        fab_btn.setFocusable( true );
                                        fab_btn.setTextColor( getResources().getColor( R.color.bg_color) );
                                        fab_btn.setText( "Ads" );
                                    }
                                } , seconds -> {
                                    // Each tick shows the seconds left on the button in red and
                                    // keeps the card visible.
                                    card_v.setVisibility(View.VISIBLE);
                                    fab_btn.setTextColor( getResources().getColor(R.color.red_color) );
                                    fab_btn.setText("" + seconds);
                                });

                            });
                        } else if (!rewarded[0]) restore.run();
                    });
                } else restore.run();

            });




        });

    }




    public void onBackPress(View view) {
        finish();
    }
}
