// Stand-in for the ad SDK's internal image native ad of an interstitial (ads are not rebuilt).
package com.facebook.ads.internal;

public class NativeImageAdapter extends NativeAdapter {

    public NativeImageAdapter(AdData adData, NativeAdListener listener, String resolvedUrl) {
    }
}
