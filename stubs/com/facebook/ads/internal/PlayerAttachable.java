// Stand-in for the ad SDK's internal interface of views attached to a video player (ads are not rebuilt).
package com.facebook.ads.internal;

public interface PlayerAttachable {

    void attach(AdsBaseVideoView player);

    void detach(AdsBaseVideoView player);
}
