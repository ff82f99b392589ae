// Stand-in for the ad SDK's internal view helper (ads are not rebuilt).
package com.facebook.ads.internal;

import android.util.DisplayMetrics;
import android.view.View;

public class ViewHelper {

    public static final DisplayMetrics displayMetrics = new DisplayMetrics();

    public static void setBackgroundColor(View view, int color) {
    }
}
