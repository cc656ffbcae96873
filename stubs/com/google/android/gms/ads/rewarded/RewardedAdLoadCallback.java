// Stand-in for the ad service's RewardedAdLoadCallback (not served here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    /** The ad loaded. */
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(LoadAdError error);
}
