// Stand-in for the ad SDK's internal interstitial adapter listener com.facebook.ads.internal.adapters.InterstitialAdapterListener (ads are not rebuilt).
package com.facebook.ads.internal.adapters;

import com.facebook.ads.AdError;

public interface InterstitialAdapterListener {

    void onInterstitialError(AdAdapter adapter, AdError error);

    void onInterstitialAdLoaded(AdAdapter adapter);
}
