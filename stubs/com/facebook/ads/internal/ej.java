// Stand-in for the ad SDK's obfuscated internal interface ej (media view API) (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.NativeAd;

public interface ej {

    void a(NativeAd nativeAd);

    void a(dk adData, boolean cover);
}
