// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that draws nothing; loadAd only records that a banner would have loaded. */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Loaded only when an ad unit id is set. */
    public void loadAd(AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
    }
}
