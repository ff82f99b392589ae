// Stand-in for the ad SDK's internal banner adapter listener com.facebook.ads.internal.adapters.BannerAdapterListener (ads are not rebuilt).
package com.facebook.ads.internal.adapters;

import android.view.View;

import com.facebook.ads.AdError;

public interface BannerAdapterListener {

    void onBannerError(AdAdapter adapter, AdError error);

    void onBannerAdLoaded(AdAdapter adapter, View view);

    void onBannerLoggingImpression(AdAdapter adapter);

    void onBannerAdClicked(AdAdapter adapter);
}
