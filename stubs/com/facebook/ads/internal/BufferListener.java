// Stand-in for the ad SDK's internal player buffer event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class BufferListener extends EventListener<BufferEvent> {

    @Override
    public Class<BufferEvent> getEventClass() {
        return BufferEvent.class;
    }
}
