// Stand-in for the ad SDK's internal media view API (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.NativeAd;

public interface MediaViewApi {

    void a(NativeAd nativeAd);

    void a(dk adData, boolean cover);
}
