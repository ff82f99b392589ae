// Stand-in for the ad SDK's internal rewarded video ad API (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.RewardedVideoAdListener;

public interface RewardedVideoAdApi {

    boolean a();

    void a(RewardedVideoAdListener listener);

    boolean b();

    void destroy();

    String getPlacementId();

    boolean isAdInvalidated();

    void loadAd();

    void loadAdFromBid(String bidPayload);
}
