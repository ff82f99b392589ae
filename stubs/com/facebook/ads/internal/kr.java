// Stand-in for the ad SDK's obfuscated internal enum kr (view tags) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.view.View;

public enum kr {
    INTERNAL_AD_MEDIA;

    public static void a(View view, kr tag) {
    }
}
