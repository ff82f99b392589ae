// Stand-in for the ad SDK's internal impression tracker (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

public class ImpressionTracker {

    public ImpressionTracker(Context context, AdConfig config, AdWebView view, ViewabilityChecker checker, LoggingImpressionListener listener) {
    }

    public void start(AdPayload payload) {
    }

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
