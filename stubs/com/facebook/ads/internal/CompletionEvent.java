// Stand-in for the ad SDK's internal player completion event (ads are not rebuilt).
package com.facebook.ads.internal;

public class CompletionEvent {

    public CompletionEvent(int position, int duration) {
    }
}
