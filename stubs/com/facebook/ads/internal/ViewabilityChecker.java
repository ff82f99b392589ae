// Stand-in for the ad SDK's internal viewability checker of an ad view (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.Map;

public interface ViewabilityChecker {

    void a(Map<String, String> data);
}
