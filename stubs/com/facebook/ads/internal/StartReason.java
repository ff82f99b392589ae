// Stand-in for the ad SDK's internal enum of video start reasons (ads are not rebuilt).
package com.facebook.ads.internal;

public enum StartReason {
    USER_STARTED
}
