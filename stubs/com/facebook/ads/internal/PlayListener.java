// Stand-in for the ad SDK's internal player play event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class PlayListener extends EventListener<PlayEvent> {

    @Override
    public Class<PlayEvent> getEventClass() {
        return PlayEvent.class;
    }
}
