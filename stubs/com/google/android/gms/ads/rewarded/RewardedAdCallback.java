// Stand-in for the ad service's RewardedAdCallback (not served here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdCallback {
    /** The ad was closed. */
    public abstract void onRewardedAdClosed();

    /** The ad was opened. */
    public abstract void onRewardedAdOpened();

    public abstract void onRewardedAdFailedToShow(AdError error);

    public abstract void onUserEarnedReward(RewardItem reward);
}
