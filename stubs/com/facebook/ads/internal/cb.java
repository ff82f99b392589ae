// Stand-in for the ad SDK's obfuscated internal class cb (rewarded video ad controller) (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.RewardedVideoAd;

public class cb {

    public cb(cc state) {
    }

    public void a(RewardedVideoAd ad, String bidPayload, boolean loadAdFromBid) {
    }

    public boolean a(RewardedVideoAd ad, int milliseconds) {
        return false;
    }

    public void d() {
    }

    public void e() {
    }

    public boolean f() {
        return false;
    }

    public boolean g() {
        return false;
    }
}
