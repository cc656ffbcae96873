// Stand-in for the ad service's AdListener (not served here): onAdClosed() is called when an ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed; subclasses react, the base has nothing to release. */
    public void onAdClosed() {
    }
}
