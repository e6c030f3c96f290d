/*
 * Callback that receives a RewardedAd through its single success method.
 */
package minin.ihj.listener;

import com.google.android.gms.ads.rewarded.RewardedAd;

public interface LoadRewardedAdsListener {
    void success(RewardedAd ads);
}
