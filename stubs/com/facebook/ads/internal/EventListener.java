// Stand-in for the ad SDK's internal player event listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class EventListener<T> {

    public abstract void onEvent(T event);

    public abstract Class<T> getEventClass();
}
