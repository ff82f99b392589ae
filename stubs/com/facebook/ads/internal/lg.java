// Stand-in for the ad SDK's obfuscated internal class lg (view helpers) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

public class lg {

    public static float b;

    public static void a(View view, int color) {
    }

    public static void a(View view, Drawable drawable) {
    }

    public static void d(View view) {
    }

    public static void e(View view) {
    }
}
