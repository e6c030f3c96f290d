// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads.initialization;

/** Told once, on the main looper, that MobileAds.initialize finished. */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
