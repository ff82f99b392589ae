// Stand-in for the ad SDK's internal factory of actions for ad URLs (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class AdActionFactory {

    public static boolean isFacebookHost(String host) {
        return false;
    }

    public static AdAction create(Context context, AdConfig config, String clientToken, Uri uri, Map<String, String> data) {
        return null;
    }
}
