// Stand-in for the ad service's RewardItem (not served here): the reward a watched ad grants.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
