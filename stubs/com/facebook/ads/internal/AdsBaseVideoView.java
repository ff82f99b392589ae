// Stand-in for the ad SDK's internal video player view (ads are not rebuilt).
package com.facebook.ads.internal;

public interface AdsBaseVideoView {

    EventBus getEventBus();

    PlaybackState getState();

    void start(StartReason reason);

    void pause(boolean userTriggered);

    float getVolume();

    void setVolume(float volume);

    int getDuration();

    int getCurrentPositionInMillis();
}
