// Stand-in for the ad SDK's internal player prepared event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class PreparedListener extends EventListener<PreparedEvent> {

    @Override
    public Class<PreparedEvent> getEventClass() {
        return PreparedEvent.class;
    }
}
