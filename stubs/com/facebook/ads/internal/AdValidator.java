// Stand-in for the ad SDK's internal payload validator (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

public class AdValidator {

    public static boolean shouldReject(Context context, AdPayload payload, AdConfig config) {
        return false;
    }
}
