// Stand-in for the ad SDK's internal player event bus (ads are not rebuilt).
package com.facebook.ads.internal;

public interface EventBus {

    void subscribe(EventListener<?>... listeners);

    void unsubscribe(EventListener<?>... listeners);
}
