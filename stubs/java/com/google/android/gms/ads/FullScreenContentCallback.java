// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads;

/** Events of a full-screen ad's show(); override the ones needed. */
public class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
