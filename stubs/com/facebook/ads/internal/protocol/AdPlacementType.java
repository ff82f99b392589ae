// Stand-in for the ad SDK's internal enum com.facebook.ads.internal.protocol.AdPlacementType (ads are not rebuilt).
package com.facebook.ads.internal.protocol;

public enum AdPlacementType {
    BANNER,
    INTERSTITIAL
}
