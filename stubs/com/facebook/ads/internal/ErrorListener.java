// Stand-in for the ad SDK's internal player error event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class ErrorListener extends EventListener<ErrorEvent> {

    @Override
    public Class<ErrorEvent> getEventClass() {
        return ErrorEvent.class;
    }
}
