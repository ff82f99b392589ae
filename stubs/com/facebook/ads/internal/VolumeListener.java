// Stand-in for the ad SDK's internal player volume event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class VolumeListener extends EventListener<VolumeEvent> {

    @Override
    public Class<VolumeEvent> getEventClass() {
        return VolumeEvent.class;
    }
}
