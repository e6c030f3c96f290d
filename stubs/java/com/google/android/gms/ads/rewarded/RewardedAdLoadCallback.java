// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Told whether RewardedAd.load gave an ad. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
