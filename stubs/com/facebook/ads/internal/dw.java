// Stand-in for the ad SDK's obfuscated internal interface dw (rewarded video ad API) (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.RewardedVideoAdListener;

public interface dw {

    boolean a();

    void a(RewardedVideoAdListener listener);

    boolean b();

    void destroy();

    String getPlacementId();

    boolean isAdInvalidated();

    void loadAd();

    void loadAdFromBid(String bidPayload);
}
