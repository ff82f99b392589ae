// Stand-in for the ad SDK's internal video player listener (ads are not rebuilt).
package com.facebook.ads.internal;

public interface VideoPlayerListener {
}
