// Stand-in for the ad SDK's internal playable native ad of an interstitial (ads are not rebuilt).
package com.facebook.ads.internal;

public class NativePlayableAdapter extends NativeAdapter {

    public NativePlayableAdapter(AdData adData, NativeAdListener listener, String resolvedUrl) {
    }
}
