// Stand-in for the ad SDK's internal icon bitmaps (ads are not rebuilt).
package com.facebook.ads.internal;

import android.graphics.Bitmap;

public class Icons {

    public static Bitmap getIcon(IconType type) {
        return null;
    }
}
