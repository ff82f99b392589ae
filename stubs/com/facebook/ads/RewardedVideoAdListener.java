// Stand-in for the ad SDK's com.facebook.ads.RewardedVideoAdListener (ads are not rebuilt).
package com.facebook.ads;

public interface RewardedVideoAdListener {
}
