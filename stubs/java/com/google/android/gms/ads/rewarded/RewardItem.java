// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad grants. */
public interface RewardItem {

    int getAmount();

    String getType();
}
