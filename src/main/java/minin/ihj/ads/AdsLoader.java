/*
 * Wraps the Google Mobile Ads SDK to load and show interstitial and rewarded ads, and reports each
 * outcome through callback listeners instead of return values. Each load method hands its listener
 * the loaded ad, or null on failure. Each show method installs a FullScreenContentCallback before
 * calling show. doInterstitialAdsProcess chains load, show and a server update in that order. The
 * rewarded load and show steps are public and are left for callers to chain. The class has no
 * fields, so instances are interchangeable.
 */
package minin.ihj.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import minin.ihj.database.MyViewModel;
import minin.ihj.listener.LoadInterAdsListener;
import minin.ihj.listener.LoadRewardedAdsListener;
import minin.ihj.listener.SuccessListener;
import minin.ihj.server.Server;

public class AdsLoader {

    /**
     * Loads an interstitial, shows it, and after a shown ad asks the server to record one "inter"
     * watch. If loading fails, successListener is told false. After a shown ad it can be called
     * several times: true first, then false.
     */
    public void doInterstitialAdsProcess(Activity activity, String admob_id, SuccessListener successListener) {
        // Runs once loading finishes; a null ad means the load failed, and the chain ends with
        // false.
        loadInterstitialAds(activity, admob_id, ad -> {
            if (ad != null) {
                showInterstitialAds(activity, ad, aBoolean -> {
                    if (aBoolean) {
                        successListener.success(true);
                        // The VPN check runs as soon as the ad has shown, before the server
                        // request, so the value used for the later toast is the VPN state at show
                        // time.
                        boolean isvpnActive = new Server().checkVPN(activity);

                        // Uses the path and user id held in MyViewModel together with fixed
                        // arguments; the VPN toast and the profile reload below run only when this
                        // callback reports true.
                        new Server().upDatePointForWatchingAds(MyViewModel.getPath(), MyViewModel.getUID(), "0", "0", "1", "inter", aBoolean1 -> {
                            if (aBoolean1) {
                                if (isvpnActive) {
                                    Toast.makeText(activity, "VPN \u1021\u101e\u102f\u1036\u1038\u1015\u103c\u102f\u1011\u102c\u1038\u101e\u1031\u102c\u1000\u103c\u1031\u102c\u1004\u103a\u1037 (\u1041) \u1015\u103d\u102d\u102f\u1004\u103a\u1037 \u101c\u1000\u103a\u1006\u1031\u102c\u1004\u103a \u101b\u101b\u103e\u102d\u1015\u102b\u1010\u101a\u103a..", Toast.LENGTH_SHORT).show();
                                }
                                // Reloads the profile for the same path and user id after the
                                // update is reported as true.
                                new Server().loadProfile(MyViewModel.getPath(), MyViewModel.getUID(), user -> {

                                });
                            }
                            // Runs for either server reply, so the caller gets another false after
                            // the true sent above.
                            successListener.success(false);
                        });
                    }
                    // This call is outside the if, so it runs after a failed show and also right
                    // after the true path has sent true and started the server request.
                    successListener.success(false);
                });
            } else successListener.success(false);
        });
    }


    //load Ads
    private void loadInterstitialAds(Context context, String admob_id, LoadInterAdsListener listener) {

        Log.d("ADMOB_ID", admob_id);

        // A new request with default settings is built for each load, and nothing is cached
        // between calls.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Returns at once; one of the two callbacks below later passes the outcome to the
        // listener.
        InterstitialAd.load(context, admob_id, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        listener.success(interstitialAd);
                        Log.i("Ads Loader -> Inter", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("Ads Loader -> Inter", loadAdError.getMessage());
                        // Null tells the caller that no ad is available; the error message goes
                        // only to the log.
                        listener.success(null);
                    }
                });
    }

    //show Ads
    private void showInterstitialAds(Activity activity, InterstitialAd ad, SuccessListener listener) {
        // This must be set before show() on the last line so that the shown and failed events
        // reach the listener. Dismissal only logs, so the listener hears true when the ad shows or
        // false when it fails.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
                listener.success(false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d("TAG", "The ad was shown.");
                listener.success(true);
            }
        });
        ad.show(activity);
    }

    //LOAD REWARDED ADS
    public void loadRewardedAd(Activity activity, String admob_id, LoadRewardedAdsListener listener) {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Same contract as the interstitial loader: the listener gets the ad on success or null on
        // failure.
        RewardedAd.load(activity, admob_id, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("Ad Load", loadAdError.getMessage());
                listener.success(null);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                Log.d("Ad Load", "onAdLoaded");
                listener.success(rewardedAd);
            }
        });
    }

    //SHOW REWARDED ADS
    public void showRewardedAds(RewardedAd rewardedAd, Activity activity, SuccessListener listener) {
        // Set before show() so that failure and dismissal are reported; the shown event sends
        // nothing, which leaves true to the reward callback below.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d("Ads", "The rewarded ad failed " + adError);
                listener.success(false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }

            // Sends false even after a reward was earned, so a rewarded view gives the listener
            // both a true and a false.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                listener.success(false);
            }
        });

        rewardedAd.show(activity, rewardItem -> {
            // Handle the reward.
            listener.success(true);
            Log.d("TAG", "The user earned the reward.");
        });
    }
}
