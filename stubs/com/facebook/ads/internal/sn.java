// Stand-in for the ad SDK's obfuscated internal interface sn (transition of a view between two states) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface sn {

    void a();

    void a(boolean animated, boolean reverse);

    a_2 b();

    enum a_2 {
        ANIMATING,
        ANIMATED,
        REVERSE_ANIMATING,
        REVERSE_ANIMATED
    }
}
