// Stand-in for the ad SDK's internal enum of icons (ads are not rebuilt).
package com.facebook.ads.internal;

public enum IconType {
    SOUND_ON,
    SOUND_OFF
}
