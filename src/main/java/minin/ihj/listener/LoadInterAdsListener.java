/*
 * Callback that receives an InterstitialAd through its single success method.
 */
package minin.ihj.listener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface LoadInterAdsListener {
    void success(InterstitialAd interstitialAd);
}
