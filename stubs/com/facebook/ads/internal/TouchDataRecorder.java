// Stand-in for the ad SDK's internal recorder of touches on an ad view (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.Map;

public interface TouchDataRecorder {

    Map<String, String> e();
}
