/*
 * Stand-in for Google Mobile Ads' interstitial: no ad ever loads, so isLoaded() is false and
 * callers go on at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the real one turns true once loaded.
        return false;
    }

    public void show() {
    }
}
