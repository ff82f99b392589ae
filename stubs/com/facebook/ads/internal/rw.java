// Stand-in for the ad SDK's obfuscated internal enum rw (rewarded video events) (ads are not rebuilt).
package com.facebook.ads.internal;

public enum rw {
    REWARDED_VIDEO_IMPRESSION,
    REWARDED_VIDEO_COMPLETE,
    REWARDED_VIDEO_END_ACTIVITY,
    REWARDED_VIDEO_ERROR,
    REWARDED_VIDEO_AD_CLICK,
    REWARD_SERVER_SUCCESS,
    REWARD_SERVER_FAILED;

    public String a() {
        return null;
    }
}
