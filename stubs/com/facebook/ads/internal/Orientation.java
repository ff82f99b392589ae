// Stand-in for the ad SDK's internal enum of ad orientations (ads are not rebuilt).
package com.facebook.ads.internal;

public enum Orientation {
    UNSPECIFIED,
    PORTRAIT,
    LANDSCAPE
}
