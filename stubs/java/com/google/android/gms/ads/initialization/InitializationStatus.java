// Stand-in for Google Mobile Ads, written for this project: no network, no rendering.
package com.google.android.gms.ads.initialization;

/** Handed to OnInitializationCompleteListener; carries nothing. */
public final class InitializationStatus {
}
