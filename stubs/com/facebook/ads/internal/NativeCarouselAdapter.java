// Stand-in for the ad SDK's internal carousel native ad of an interstitial (ads are not rebuilt).
package com.facebook.ads.internal;

public class NativeCarouselAdapter extends NativeAdapter {

    public NativeCarouselAdapter(AdData adData, NativeAdListener listener, String resolvedUrl) {
    }
}
