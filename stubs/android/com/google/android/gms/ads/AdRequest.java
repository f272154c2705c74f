/*
 * Stand-in for the AdMob SDK (play-services-ads), whose old InterstitialAd API no registry serves
 * here. Not the real SDK: a request holds nothing (test devices are accepted and ignored); the
 * stand-in InterstitialAd loads whatever it is given.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
