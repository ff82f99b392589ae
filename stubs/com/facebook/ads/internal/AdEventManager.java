// Stand-in for the ad SDK's internal ad event manager (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.Map;

public interface AdEventManager {

    void l(String clientToken, Map<String, String> data);
}
