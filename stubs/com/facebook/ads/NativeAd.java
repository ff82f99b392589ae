// Stand-in for the ad SDK's com.facebook.ads.NativeAd (ads are not rebuilt).
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.NativeAdApi;
import com.facebook.ads.internal.dk;

public class NativeAd {

    public NativeAd(Context context, dk adData) {
    }

    public dk getInternalNativeAd() {
        return null;
    }

    public NativeAdApi getNativeAdApi() {
        return null;
    }

    /**
     * Always null here; the SDK returns the ad's call-to-action text.
     */
    public String getAdCallToAction() {
        return null;
    }

    public enum AdCreativeType {
        VIDEO,
        CAROUSEL,
        IMAGE,
        UNKNOWN
    }
}
