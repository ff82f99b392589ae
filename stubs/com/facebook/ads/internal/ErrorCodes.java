// Stand-in for the ad SDK's internal enum of logged error codes (ads are not rebuilt).
package com.facebook.ads.internal;

public enum ErrorCodes {
    ACTIVITY_NOT_FOUND
}
