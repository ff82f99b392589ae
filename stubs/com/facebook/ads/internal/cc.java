// Stand-in for the ad SDK's obfuscated internal class cc (rewarded video ad state) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class cc {

    String b;
    RewardedVideoAdListener c;

    public cc(Context context, String placementId, RewardedVideoAd rewardedVideoAd) {
    }
}
