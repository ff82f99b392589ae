// Stand-in for the ad SDK's internal video lifecycle listener (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.NativeAd;

public interface VideoLifecycleListener {

    void a(NativeAd nativeAd);

    void b();
}
