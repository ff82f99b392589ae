// Stand-in for the ad SDK's com.facebook.ads.RewardedVideoAd (ads are not rebuilt).
package com.facebook.ads;

public class RewardedVideoAd {
}
