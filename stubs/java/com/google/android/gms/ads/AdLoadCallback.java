// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads;

/** Told on the main looper whether an ad of type T loaded. */
public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
