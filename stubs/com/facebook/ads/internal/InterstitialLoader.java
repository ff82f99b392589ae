// Stand-in for the ad SDK's internal interstitial loader (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.internal.adapters.InterstitialAdapterListener;

public class InterstitialLoader {

    public InterstitialLoader(Context context, String uniqueId, NativeAdapter.NativeAdListener adListener, InterstitialAdapterListener listener) {
    }

    public void load() {
    }

    public void cancel() {
    }
}
