package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's FullScreenContentCallback (an ad service, not rebuilt here):
 * told when an interstitial is shown and when it is closed.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
