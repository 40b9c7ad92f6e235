package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's AdListener (an ad service, not rebuilt here): the banner
 * events the app overrides, each doing nothing by default.
 */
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
