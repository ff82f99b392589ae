// Stand-in for the ad SDK's internal ad click handler (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

import java.util.Map;

public class AdClickHandler {

    public AdClickHandler(Context context, boolean a, boolean b, String event, String callToAction, AdEventManager adEventManager, FullScreenAdView.Listener listener,
              ViewabilityChecker viewabilityChecker, TouchDataRecorder touchDataRecorder) {
    }

    public void a(String clientToken, String adId, Map<String, String> data) {
    }

    public void b(String clientToken, String adId, Map<String, String> data) {
    }

    public void setActionEnabled(boolean enabled) {
    }

    public void performClick() {
    }
}
