package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's LoadAdError (an ad service, not rebuilt here): a failed load
 * with no details.
 */
public class LoadAdError {
}
