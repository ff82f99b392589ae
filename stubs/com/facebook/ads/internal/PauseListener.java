// Stand-in for the ad SDK's internal player pause event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class PauseListener extends EventListener<PauseEvent> {

    @Override
    public Class<PauseEvent> getEventClass() {
        return PauseEvent.class;
    }
}
