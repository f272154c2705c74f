/*
 * Stand-in for the AdMob SDK (play-services-ads), whose old InterstitialAd API no registry serves
 * here. Not the real SDK: the callbacks the app overrides, all doing nothing by default. The
 * stand-in InterstitialAd calls them on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
