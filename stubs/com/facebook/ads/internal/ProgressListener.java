// Stand-in for the ad SDK's internal player progress event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class ProgressListener extends EventListener<ProgressEvent> {

    @Override
    public Class<ProgressEvent> getEventClass() {
        return ProgressEvent.class;
    }
}
