// Stand-in for the ad service's InterstitialAd (not served here). No ad server exists: loading
// reports loaded at once; showing reports closed and leaves the ad unloaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The ad closes at once. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
