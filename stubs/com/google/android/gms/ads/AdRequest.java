// Stand-in for the ad service's AdRequest (not served here): a request with no content.
package com.google.android.gms.ads;

public class AdRequest {
    /** Builds requests. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
