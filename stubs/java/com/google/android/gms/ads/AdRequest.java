// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads;

/** An ad request; carries nothing. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
