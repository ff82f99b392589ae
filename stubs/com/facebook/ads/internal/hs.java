// Stand-in for the ad SDK's obfuscated internal interface hs (video lifecycle listener) (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.NativeAd;

public interface hs {

    void a(NativeAd nativeAd);

    void b();
}
