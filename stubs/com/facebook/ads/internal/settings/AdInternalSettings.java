// Stand-in for the ad SDK's internal settings com.facebook.ads.internal.settings.AdInternalSettings (ads are not rebuilt).
package com.facebook.ads.internal.settings;

public class AdInternalSettings {

    public static String getUrlPrefix() {
        return null;
    }
}
