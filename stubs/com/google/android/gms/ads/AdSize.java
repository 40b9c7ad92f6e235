package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's AdSize (an ad service, not rebuilt here): only the size the
 * app asks for.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
