// Stand-in for the ad SDK's internal resolver of the activity that shows an interstitial (ads are not rebuilt).
package com.facebook.ads.internal;

public class ActivityResolver {

    public static Class<?> getActivityClass() {
        return null;
    }
}
