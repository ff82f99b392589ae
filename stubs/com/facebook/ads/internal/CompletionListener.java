// Stand-in for the ad SDK's internal player completion event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class CompletionListener extends EventListener<CompletionEvent> {

    @Override
    public Class<CompletionEvent> getEventClass() {
        return CompletionEvent.class;
    }
}
