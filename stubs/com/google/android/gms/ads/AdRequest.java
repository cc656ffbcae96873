// Stand-in for the ad service's AdRequest (not served here): a request with no content.
package com.google.android.gms.ads;

public class AdRequest {
    /** Builds requests; d() is build(). */
    public static class Builder {
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
