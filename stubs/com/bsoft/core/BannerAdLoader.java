// Stand-in for the maker's banner ad loader (com.bsoft.core, not served here): there is no ad
// server, so load() leaves the banner frame empty and hidden.
package com.bsoft.core;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAdLoader {
    private final FrameLayout frame;

    private BannerAdLoader(FrameLayout frame) {
        this.frame = frame;
    }

    public static BannerAdLoader with(Activity activity, FrameLayout frame) {
        return new BannerAdLoader(frame);
    }

    /** No ad server exists, so the unit id is not used. */
    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    /** Shows no ad: the frame is emptied and hidden. */
    public void load() {
        frame.removeAllViews();
        frame.setVisibility(View.GONE);
    }
}
