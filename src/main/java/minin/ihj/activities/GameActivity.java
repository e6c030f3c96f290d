/*
 * Runs a six-sector prize wheel that players spin a limited number of times, then refills those
 * plays by watching a rewarded ad, with a two-minute cooldown between ads. A click on the spin
 * button passes network, VPN and plays-left checks before spinNow picks a sector and rotates the
 * wheel image. When the rotation ends, sendSpinResult reports a position letter to the server, and
 * only a true reply uses up a play. Play count, cooldown state, seconds left and the cached
 * rewarded ad are static fields, so they outlive a single activity instance. The play count is
 * also saved to shared preferences in finish and read back in loadPoints.
 */
package minin.ihj.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.button.MaterialButton;

import java.util.Random;

import minin.ihj.R;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.listener.SuccessListener;
import minin.ihj.server.Server;

import org.json.JSONException;

public class GameActivity extends AppCompatActivity {

    MaterialButton spin_btn;
    ImageView game_spin_image_view;
    TextView game_count_tv, count_down_showing_text_view;


    /**
     * Order matters: spinNow picks index degree, but the prize shown is sectors[length - (degree +
     * 1)], so the wheel index and the label index run in opposite directions.
     */
    private static final String[] sectors = { "100 points \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a",
            "5 points \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a", "2 coffee \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a",
            "10 points \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a", "20 points \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a", "Thank You" };
    /**
     * Holds the angle each wheel index stops at. getDegreesForSectors fills it in 60° steps (60,
     * 120 … 360) for the six sectors.
     */
    private static final int[] sectorDegrees = new int[sectors.length];
    /**
     * Wheel index chosen by the current spin. onAnimationEnd reads it again to find the prize, so
     * it must not change until the spin has ended.
     */
    private int degree = 0;
    private boolean isSpinning = false;
    private static final Random random = new Random();
    /**
     * Spins left. It is decremented only after the server accepts a result, reset to 5 after a
     * rewarded ad, and capped at 5 when loaded.
     */
    private static int countForPlay = 0;
    /**
     * Static, together with timer_count, so a new instance of this screen can resume a cooldown.
     * timer_count holds the whole seconds left from the last tick.
     */
    private static boolean isCounting = false;

    private static int timer_count = 0;

    private Dialog dialog;
    private CountDownTimer countDownTimer;

    AdsLoader loader;

    SharedPreferences mypf;

    /**
     * Threshold the spin count must reach before index 5 is allowed to stand. It rises by 9 each
     * time index 5 is rolled.
     */
    private static int lucky_count_for100pts = 10;
    private static int spin_wheel_count_for_today = 1;

    /**
     * Static so that an ad loaded on one visit can be shown on a later one. It is cleared after a
     * rewarded show.
     */
    private static RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        spin_btn = findViewById(R.id.spin_btn);
        game_spin_image_view = findViewById(R.id.game_spin_image_view);
        game_count_tv = findViewById(R.id.game_count_tv);
        count_down_showing_text_view = findViewById(R.id.count_down_showing_text_view);
        mypf = getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE);

        loader = new AdsLoader();

        loadPoints();
        getDegreesForSectors();
        loadRewardedAds();
        // Resumes a cooldown that was cut short when an earlier instance was destroyed, starting
        // from timer_count.
        if (isCounting) startCountDown();

        AdsLoader interloader = new AdsLoader();

        interloader.doInterstitialAdsProcess(GameActivity.this, YOTEPYA.getIntent_inter(), done -> {

        });

        spin_btn.setOnClickListener(v -> {

            // Checks run in order: connectivity, then the VPN check, then plays left. With no
            // plays left the ad dialog opens instead of spinning. A click while a spin is running
            // does nothing.
            if (isNetworkConnected()) {
                if (new Server().checkVPN(this)) {
                    if (countForPlay > 0) {
                        if (!isSpinning) {
                            spinNow();
                            // Set after the animation starts. onAnimationEnd clears it, and finish
                            // refuses to close the screen while it is true.
                            isSpinning = true;
                        }

                    } else {
                        showAdDialog();
                    }
                }else {
                    Toast.makeText(this, "VPN \u1019\u101e\u102f\u1036\u1038\u101c\u103b\u103e\u1004\u103a \u1006\u1031\u102c\u1037\u1019\u101b\u1015\u102b...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a \u1019\u101b\u101c\u103b\u103e\u1004\u103a \u1006\u1031\u102c\u1037\u1019\u101b\u1015\u102b...", Toast.LENGTH_SHORT).show();
            }


        });

    }


    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network. Otherwise it reports whether that network
        // is connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Non-cancellable dialog offering a rewarded ad. If no ad is cached, it starts the cooldown,
     * or just shows a message if a cooldown is already running.
     */
    protected void showAdDialog(){

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.get_point_dialog);

        dialog.show();

        Button load_video = dialog.findViewById(R.id.watch_ad_btn);
        final Button cancel_button = dialog.findViewById(R.id.cancel_ad_btn);

        load_video.setOnClickListener(v -> {

            if(  rewardedAd != null){

                showRewardAds();

            }else{

                if(isCounting){
                    Toast.makeText( GameActivity.this , "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1000\u103c\u100a\u103a\u1037\u101b\u1014\u103a\u1005\u1031\u102c\u1004\u103a\u1037\u1006\u102d\u102f\u1004\u103a\u1038\u101b\u1019\u100a\u103a\u1037\u1021\u1001\u103b\u102d\u1014\u103a\u1019\u1015\u103c\u100a\u1037\u103a\u101e\u1031\u1038\u101c\u102d\u102f\u1037\u101e\u100a\u103a\u1038\u1001\u1036\u1015\u1031\u1038\u1015\u102b\u1025\u102e\u1038\u1014\u1031\u102c\u103a" , Toast.LENGTH_SHORT ).show();
                }else{

                    startCountDown();

                }


            }
            // The dialog closes whichever branch ran, including after an ad is shown.
            dialog.dismiss();
        });

        cancel_button.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Only a completed reward (done true) grants the plays. It then drops the used ad and starts a
     * fresh 120 s cooldown, because isCounting is false at this point.
     */
    private void showRewardAds(){
        loader.showRewardedAds(rewardedAd , GameActivity.this , done -> {
            if(done){
                // Sets the count to 5 rather than adding to it, so unused plays do not stack.
                countForPlay = 5;
                game_count_tv.setText( "" + countForPlay );
                Toast.makeText( GameActivity.this , "You can play next 5 times.." , Toast.LENGTH_SHORT ).show();
                rewardedAd = null;
                startCountDown();
            }
        });
    }



    /**
     * Each tick stores the seconds left in timer_count and shows them. onFinish clears isCounting
     * and then tries to load the next ad, which is only allowed once the cooldown is over.
     */
    private void startCountDown(){
        // A countdown cut off by leaving the screen goes on from the seconds it had left.
        long left = isCounting ? timer_count * 1000L : 120000;
        isCounting = true;
        countDownTimer = new CountDownTimer(left , 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 119500 ms becomes 119 seconds. A
                // resumed countdown restarts from that whole number.
                timer_count = (int) millisUntilFinished / 1000;
                count_down_showing_text_view.setText("\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1000\u103c\u100a\u103a\u1037\u101b\u1014\u103a \u1000\u103b\u1014\u103a\u101b\u103e\u102d\u101e\u1031\u102c\u1021\u1001\u103b\u102d\u1014\u103a : (" + timer_count + ") \u1005\u1000\u1039\u1000\u1014\u103a\u1037");
            }

            @Override
            public void onFinish() {
                isCounting = false;
                loadRewardedAds();
            }
        }.start();
    }

    /**
     * Loads an ad only when no cooldown is running and none is cached. A failed load (null) starts
     * another 120 s cooldown, so retries happen at most every two minutes.
     */
    private void loadRewardedAds(){
        if(!isCounting){

            if( rewardedAd == null ){
                loader.loadRewardedAd(GameActivity.this, YOTEPYA.getGame_reward(), res -> {
                    rewardedAd = res;
                    if(res != null){
                        count_down_showing_text_view.setText("\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1021\u1006\u1004\u103a\u101e\u1004\u103a\u1037\u1016\u103c\u1005\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e");
                        Toast.makeText( GameActivity.this , "Spin Wheel \u101c\u103e\u100a\u103a\u1037\u101b\u1014\u103a\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1000\u103c\u100a\u103a\u1037\u101c\u102d\u102f\u1037\u101b\u1015\u102b\u1015\u103c\u102e" , Toast.LENGTH_SHORT ).show();
                    }else{
                        //120s
                        startCountDown();
                        Toast.makeText( GameActivity.this , "\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1019\u101b\u1014\u102d\u102f\u1004\u103a\u101e\u1031\u1038\u1015\u102b \u1049\u1040 \u1005\u1000\u1039\u1000\u1014\u103a\u1037\u1021\u1000\u103c\u102c\u1010\u103d\u1004\u103a \u1015\u103c\u1014\u103a\u101c\u100a\u103a \u1000\u103c\u102d\u102f\u1038\u1005\u102c\u1038\u1015\u102b\u1019\u100a\u103a" , Toast.LENGTH_LONG ).show();
                    }
                });
            }else{
                count_down_showing_text_view.setText("\u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u1021\u1006\u1004\u103a\u101e\u1004\u103a\u1037\u1016\u103c\u1005\u103a\u1014\u1031\u1015\u102b\u1015\u103c\u102e");
            }

        }else{
            count_down_showing_text_view.setText("\u1000\u103b\u1014\u103a\u101b\u103e\u102d\u101e\u1031\u102c\u1021\u1001\u103b\u102d\u1014\u103a\u1000\u102d\u102f \u1010\u103d\u1000\u103a\u1001\u103b\u1000\u103a\u104d\u1019\u101b\u101e\u1031\u1038\u1015\u102b \u1000\u103c\u1031\u102c\u103a\u1004\u103c\u102c\u101b\u101c\u103b\u103e\u1004\u103a \u1021\u101e\u102d\u1015\u1031\u1038\u1015\u102b\u1019\u100a\u103a");
        }

    }



    /**
     * Example: if the roll is 5 while spin_wheel_count_for_today is 1 and the threshold is 10, the
     * index becomes 1 and the threshold becomes 19. The wheel then turns 2160 + 120 = 2280°, the
     * prize is sectors[4], and the position sent is "e".
     */
    protected void spinNow() {

        degree = random.nextInt(sectors.length);

        // Index 5 lands on the 100-point sector; it is swapped out until enough spins have been made
        if(degree == 5){

            // Index 5 stands only once the running spin count has reached the threshold.
            if( spin_wheel_count_for_today < lucky_count_for100pts ){
                degree = 1;
            }

            // Runs whether or not the roll was swapped, so every roll of 5 pushes the next chance
            // 9 further away.
            lucky_count_for100pts += 9;

        }

        spin_wheel_count_for_today += 1;

        // Five full turns plus the sector angle (6 × 360 + sectorDegrees[degree]). setFillAfter
        // keeps the wheel at its end angle.
        final RotateAnimation rotateAnimation = new RotateAnimation(0 , sectors.length * 360 + sectorDegrees[degree],
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The button stays disabled until the server replies. A false reply keeps it
                // disabled.
                spin_btn.setFocusable(false);
                spin_btn.setClickable(false);
                spin_btn.setBackgroundColor(getResources().getColor(R.color.bg_color));

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isSpinning = false;

                String [] positions = new String[]{
                        "a" , "b" , "c" , "d" , "e" , "f"
                };

                // The position letter uses the same reversed index as the prize label: wheel index
                // 0 maps to "f" and index 5 maps to "a".
                sendSpinResult(positions[sectors.length - (degree + 1)], res -> {
                    if(res){
                        spin_btn.setFocusable(true);
                        spin_btn.setClickable(true);
                        spin_btn.setBackgroundColor(getResources().getColor(R.color.red_color));
                        // The play is used up and the prize shown only after the server reports
                        // success.
                        countForPlay -= 1;
                        game_count_tv.setText("" + countForPlay);
                        Toast.makeText(GameActivity.this, sectors[sectors.length - (degree + 1)], Toast.LENGTH_SHORT).show();
                    }else{
                        spin_btn.setFocusable(false);
                        spin_btn.setClickable(false);
                        spin_btn.setBackgroundColor(getResources().getColor(R.color.bg_color));
                        Toast.makeText(GameActivity.this, "\u1006\u102c\u1017\u102c\u1014\u103e\u1004\u103a\u1037\u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u104d\u1019\u101b\u1015\u102b.. VPN \u1005\u1005\u103a\u1000\u103c\u100a\u103a\u1037\u1015\u1031\u1038\u1015\u102b...", Toast.LENGTH_SHORT).show();
                    }

                });



            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        game_spin_image_view.startAnimation(rotateAnimation);

    }


    public void onBackPress(View view) {
        finish();
    }


    /**
     * Integer division: 360 / 6 = 60, so index i stops at (i + 1) × 60 degrees.
     */
    protected void getDegreesForSectors() {
        int degree = 360 / sectors.length;
        for (int i = 0; i < sectors.length; i++) {
            sectorDegrees[i] = (i + 1) * degree;
        }
    }


    /**
     * Shows the user's points from the observed user data and reads the saved play count, which
     * defaults to 5 the first time.
     */
    private void loadPoints(){

        final TextView point_view = findViewById(R.id.game_point_title_tv);

        MyViewModel model = new ViewModelProvider(this).get(MyViewModel.class);

        model.getUser().observe(this, res -> {

            point_view.setText("\u101e\u1004\u103a\u104f \u1015\u103d\u102d\u102f\u1004\u103a\u1037\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 : " + res.getPoints() );

            // Fewer than 10 points disables the spin button. A points value that is not a number
            // makes Integer.parseInt throw NumberFormatException.
            if(Integer.parseInt( res.getPoints() )  < 10){
                spin_btn.setText( "\u1000\u1005\u102c\u1038\u101b\u1014\u103a\u1015\u103d\u102d\u102f\u1004\u103a\u1037\u1019\u101c\u102f\u1036\u101c\u1031\u102c\u1000\u103a\u1015\u102b" );
                spin_btn.setFocusable(false);
                spin_btn.setClickable(false);
                spin_btn.setBackgroundColor(getResources().getColor(R.color.bg_color));
            }


        });

        countForPlay = mypf.getInt("countForPlay" , 5);
        // Caps the stored value so a saved count above 5 is never used.
        countForPlay = Math.min( countForPlay , 5 );

        game_count_tv.setText( "" + countForPlay  );

    }

    /**
     * Passes the server's "result" flag to the listener and then reloads the profile so the shown
     * points update. A reply without that boolean reports false.
     */
    private void sendSpinResult(String position , SuccessListener listener){

        Log.d("POSITION" , position);

        // The request is made only when a UID is set.
        if(!MyViewModel.getUID().equals("")){

            String path = MyViewModel.getPath();

            Server s = new Server();

            s.spinGame(path , MyViewModel.getUID(), position , response -> {
                try {
                    listener.success( response.getBoolean("result") );
                    new Server().loadProfile(path , MyViewModel.getUID() , done -> {

                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.success(false);
                }
            });

        }



    }


    @Override
    protected void onDestroy() {
        // The countdown stops with the screen, and the next one goes on with the time left.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Closing is refused during a spin. Otherwise the remaining play count is written to
        // preferences as the screen closes.
        if (!isSpinning) {
            super.finish();
            SharedPreferences.Editor editor = mypf.edit();

            editor.putInt("countForPlay" , countForPlay);
            editor.apply();
        } else {
            Toast.makeText(this, "Exit after spinning", Toast.LENGTH_SHORT).show();
        }
    }

}
