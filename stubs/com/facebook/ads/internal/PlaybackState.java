// Stand-in for the ad SDK's internal enum of video player states (ads are not rebuilt).
package com.facebook.ads.internal;

public enum PlaybackState {
    IDLE,
    PREPARED,
    STARTED,
    PAUSED,
    PLAYBACK_COMPLETED
}
