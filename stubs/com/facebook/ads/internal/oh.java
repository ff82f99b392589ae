// Stand-in for the ad SDK's obfuscated internal class oh (ad click handler) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

import java.util.Map;

public class oh {

    public oh(Context context, boolean a, boolean b, String event, String callToAction, AdEventManager adEventManager, FullScreenAdView.Listener listener,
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
