// Stand-in for the ad SDK's internal reward server response (ads are not rebuilt).
package com.facebook.ads.internal;

public interface RewardServerResponse {

    boolean a();
}
