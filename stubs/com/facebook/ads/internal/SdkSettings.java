// Stand-in for the ad SDK's internal settings (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SdkSettings {

    public static Drawable getPlaceholder(Context context) {
        return null;
    }
}
