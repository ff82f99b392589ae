// Stand-in for the ad SDK's internal adapter interface com.facebook.ads.internal.adapters.AdAdapter (ads are not rebuilt).
package com.facebook.ads.internal.adapters;

import com.facebook.ads.internal.protocol.AdPlacementType;

public interface AdAdapter {

    String getClientToken();

    AdPlacementType getPlacementType();

    void onDestroy();

    default void loadAd() {
    }

    default void cancel() {
    }
}
