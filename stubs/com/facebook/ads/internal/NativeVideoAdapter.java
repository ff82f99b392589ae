// Stand-in for the ad SDK's internal video native ad of an interstitial (ads are not rebuilt).
package com.facebook.ads.internal;

public class NativeVideoAdapter extends NativeAdapter {

    public NativeVideoAdapter(AdData adData, NativeAdListener listener, String resolvedUrl) {
    }
}
