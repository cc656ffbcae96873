package com.evvitra.spider;

/**
 * App-open ads are not shown in this build: nothing ever sets isShowingAd, so the game screen
 * never holds back its interstitial for one.
 */
public class AppOpenManager {
    public static boolean isShowingAd = false;
}
