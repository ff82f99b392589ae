// Stand-in for the ad SDK's internal image native ad of an interstitial (ads are not rebuilt).
package com.facebook.ads.internal;

public class NativeImageAdapter extends NativeAdBase2 {

    public NativeImageAdapter(AdData adData, NativeAdListener listener, String resolvedUrl) {
    }
}
