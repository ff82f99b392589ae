// Stand-in for the ad SDK's internal presenter of a full-screen ad (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

public interface AdPresenter {

    Context getContext();

    int getOrientation();

    AdData getAdData();
}
