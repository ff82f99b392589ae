// Stand-in for the ad SDK's obfuscated internal interface qu (view attached to a video player) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface qu {

    void a(qo player);

    void b(qo player);
}
