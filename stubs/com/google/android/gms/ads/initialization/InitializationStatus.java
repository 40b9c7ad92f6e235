package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the mobile ads SDK's InitializationStatus (an ad service, not rebuilt here): the
 * app reads nothing from it.
 */
public interface InitializationStatus {
}
