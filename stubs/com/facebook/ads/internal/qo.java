// Stand-in for the ad SDK's obfuscated internal interface qo (video player) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface qo {

    EventBus getEventBus();

    int getDuration();

    int getCurrentPositionInMillis();
}
