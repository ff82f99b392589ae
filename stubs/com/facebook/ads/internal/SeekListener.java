// Stand-in for the ad SDK's internal player seek event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class SeekListener extends EventListener<SeekEvent> {

    @Override
    public Class<SeekEvent> getEventClass() {
        return SeekEvent.class;
    }
}
