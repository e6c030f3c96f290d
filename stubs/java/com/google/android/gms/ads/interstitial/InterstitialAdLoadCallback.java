// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Told whether InterstitialAd.load gave an ad. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
