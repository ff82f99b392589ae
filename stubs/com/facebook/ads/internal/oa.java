// Stand-in for the ad SDK's obfuscated internal interface oa (ad web view) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface oa {

    ViewabilityChecker getViewabilityChecker();

    TouchDataRecorder getTouchDataRecorder();
}
