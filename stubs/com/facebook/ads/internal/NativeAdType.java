// Stand-in for the ad SDK's internal enum of interstitial native ad types (ads are not rebuilt).
package com.facebook.ads.internal;

public enum NativeAdType {
    INTERSTITIAL_NATIVE_IMAGE,
    INTERSTITIAL_NATIVE_VIDEO,
    INTERSTITIAL_NATIVE_CAROUSEL,
    INTERSTITIAL_NATIVE_PLAYABLE
}
